/*
 * Debug launcher that opens FirstQuaradorWeexActivity. It loads either the URL typed into the
 * inherited edit field or the bundled dist/index.js, depending on the inherited loadType. It sets
 * debug mode in preferences and passes update settings that point at a separate server, with
 * version values of 1.
 */
package com.quarador;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AdapterView;

import com.quarador.mobile.util.AppUtils;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexDebugFatherActivity;

public class FirstDebugActivity extends WeexDebugFatherActivity
        implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * An empty or missing edit text keeps the inherited url unchanged. loadType 1 uses that url,
     * and any other value loads the assets bundle. The activity finishes after starting the next
     * screen.
     */
    @Override
    public void startIntent() {
        //跳转到 FirstQuaradorWeexActivity
        Intent intent = new Intent(this, FirstQuaradorWeexActivity.class);
        if (null == edit || null == edit.getText().toString()
                || TextUtils.isEmpty(edit.getText().toString())) {
        } else {
            url = edit.getText().toString();
        }
        if (loadType == 1) {
            //使用输入的地址
            intent.putExtra("bundleUrl", url);
        } else {
            //assets
            intent.putExtra("bundleUrl", "dist/index.js");
        }
        // Both preference values are written before startActivity, so they are already stored when
        // the next screen starts.
        PrefUtils.setBoolean(this, "isDebugModeKey", true);
        PrefUtils.setInt(this, "weexLoadThemeType", 0);
        intent.putExtra("weexUpdateVersionType", 1);
        intent.putExtra("weexZIPUpdateVersionType", 1);
        intent.putExtra("updateVersionOrder", 0);

        intent.putExtra("appBaseURLKey", "http://203.0.113.10:5580/NVSI/");
        // The version code sent is 1 whatever version is installed, because the value read here is
        // overwritten on the next line.
        int currentVersionCode = AppUtils.getAppVersionCode(this);
        currentVersionCode = 1;
        intent.putExtra("appCurrentVersionKey", currentVersionCode);
        intent.putExtra("appMethodNameKey", "restservices/appapi/studiov2_app_searchLastVersion");
        intent.putExtra("appParameterNameKey", "Android_APK");
        intent.putExtra("nameKey", "AndroidPMPhoneTest");
        intent.putExtra("appMarkKey", 1);
        intent.putExtra("authoritiesNameKey", "com.quarador.android.zyfw.fileprovider");

        intent.putExtra("weexBaseURLKey", "http://203.0.113.10:5580/NVSI/");
        intent.putExtra("weexMethodNameKey", "restservices/appapi/studiov2_app_searchLastVersion");
        intent.putExtra("weexParameterNameKey", "WeexZipNew");
        intent.putExtra("weexAppNameKey", "volunteerNew");
        intent.putExtra("weexAssetZipVersionKey", 1);

        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
