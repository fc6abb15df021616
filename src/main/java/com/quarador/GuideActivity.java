package com.quarador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarador.android.zyfw.R;
import com.quarador.mobile.util.AppUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

/**
 * 首次安装时的引导页，点击“进入”后与FirstActivity.startIntent一样打开首页。
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidelayout);
        findViewById(R.id.enterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();
            }
        });
    }

    private void startIntent() {
        //跳转到 FirstQuaradorWeexActivity，参数同FirstActivity.startIntent
        Intent intent = new Intent(GuideActivity.this, FirstQuaradorWeexActivity.class);
        intent.putExtra("bundleUrl", "dist/index.js");
        intent.putExtra("weexUpdateVersionType", 1);
        intent.putExtra("weexZIPUpdateVersionType", 1);
        intent.putExtra("updateVersionOrder", 0);

        intent.putExtra("appBaseURLKey", "https://chinavolunteer.mca.gov.cn/NVSILEAP");
        intent.putExtra("appCurrentVersionKey", AppUtils.getAppVersionCode(this));
        intent.putExtra("appMethodNameKey", "restservices/appapi/studiov2_app_searchLastVersion");
        intent.putExtra("appParameterNameKey", "Android_APK");
        intent.putExtra("nameKey", "AndroidPMPhoneTest");
        intent.putExtra("appMarkKey", 1);
        intent.putExtra("authoritiesNameKey", "com.quarador.android.zyfw.provider");

        intent.putExtra("weexBaseURLKey", "https://chinavolunteer.mca.gov.cn/NVSILEAP");
        intent.putExtra("weexMethodNameKey", "restservices/appapi/studiov2_app_searchLastVersion");
        intent.putExtra("weexParameterNameKey", "WeexZipNew");
        intent.putExtra("weexAppNameKey", "volunteerNew");

        intent.putExtra("weexAssetZipVersionKey", 67);
        startActivity(intent);
        this.finish();
    }
}
