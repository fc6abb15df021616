/*
 * Starts QuaradorWeexActivity from the debug screen. startIntent takes the url field, or the edit
 * box text when it is non-empty, and sets the isDebugModeKey preference. It chooses the bundleUrl
 * extra by loadType, attaches fixed app and Weex update settings as extras, and starts the
 * activity.
 */
package com.solmera.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarador.mobile.util.AppUtils;
import com.quarador.mobile.util.PrefUtils;

/**
 * debug处理类
 */
public class QuaradorWeexDebugActivity extends WeexDebugFatherActivity {

    /**
     * Both lifecycle overrides only call the parent implementations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startIntent() {
        // The target activity reads bundleUrl when no Path extra is present.
        Intent intent = new Intent(this, QuaradorWeexActivity.class);
        String _url = this.url;
        // Non-empty edit text replaces the stored url, so a later call without edit text reuses
        // it.
        if (edit != null && edit.getText().toString() != null && !TextUtils.isEmpty(edit.getText().toString())) {
            _url = edit.getText().toString();
            url = _url;
        }
        //添加isDebugMode true标识表示为调试模式
        PrefUtils.setBoolean(this, "isDebugModeKey", true);
        // With loadType 1 the chosen URL is sent; any other value sends a fixed relative bundle
        // path and ignores the URL.
        if (loadType == 1) {
            intent.putExtra("bundleUrl", _url);
        } else {
            intent.putExtra("bundleUrl", "dist/car/home/home.js");
        }

        /**
         * 添加基本配置参数
         */
        {
            PrefUtils.setBoolean(this, "isDebugModeKey", true);

            //配置接口访问URL
            intent.putExtra("appBaseURLKey", "https://XXXXXXX/");
            {
                //获取当前应用版本号
                intent.putExtra("appCurrentVersionKey", AppUtils.getAppVersionCode(this));
            }
            //设置向服务器请求App版本更新的方法名
            //例如：restservices/appgetversion/oa_getAppVersion
            intent.putExtra("appMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
            //设置向服务器请求App版本更新的方法参数名
            //例如：appname
            intent.putExtra("appParameterNameKey", "appname");
            //设置向服务器请求App版本更新的方法（参数）值
            intent.putExtra("nameKey", "chedangan_android");
            //配置App标记的值
            intent.putExtra("appMarkKey", 1);
            //设置当前App写入和读取文件权限的配置名
            //例如下面的配置名：com.solmera.app.fileprovider
            //配置Android版本7.0以上才可访问的App文件路径
            intent.putExtra("authoritiesNameKey", "com.repair.archives.fileprovider");

            /**
             * Weex的基本配置参数
             */
            //配置Weex向服务器请求更新判断的接口访问URL
            intent.putExtra("weexBaseURLKey", "https://XXXXXX/");
            //配置Weex向服务器请求判断更新的方法名
            //例如：restservices/appgetversion/oa_getAppVersion
            intent.putExtra("weexMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
            //配置Weex向服务器请求判断更新的方法参数名
            //例如：appname
            intent.putExtra("weexParameterNameKey", "appname");
            //配置Weex向服务器请求判断更新方法的参数值（当前应用名称）
            intent.putExtra("weexAppNameKey", "CarWeexZIP");
            //当前包中Weex的资源包版本名
            intent.putExtra("weexAssetZipVersionKey", 3200);
        }
        // Only "bundleUrl" among these extras is read by QuaradorWeexActivity's loadUrl; the rest
        // are just attached to the intent.
        startActivity(intent);
    }
}
