/*
 * Launch screen that waits for storage permission, fills in the update-server settings, saves
 * several of them to preferences, then checks for a newer APK and a newer Weex zip before opening
 * the Weex page. Control runs from checkVersion through initConfig, checkAppVersion and
 * checkWeexZipVersion to refreshWeex and startNextPage. Whether the zip check follows the APK
 * check depends on updateVersionOrder. On the first launch the user passes through GuideActivity,
 * which receives the unzip directory and the next-page Intent; later launches go straight to
 * FirstQuaradorWeexActivity. Refusing permission closes the activity.
 */
package com.quarador;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.quarador.android.zyfw.R;
import com.quarador.mobile.checkVersion.UpdataAPK2;
import com.quarador.mobile.checkVersion.UpdataWeexZip1;
import com.quarador.mobile.util.AppUtils;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.util.SPUtils;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.OnQuaradorRequestPremessionResultListener;
import com.solmera.app.util.StatusBarUtil;

import java.io.File;

public class FirstActivity extends QuaradorWeexFatherActivity {
    private int updateVersionType = 1;//apk更新器类型，1使用UpdataAPK2，其他使用UpdataAPK1

    private String appBaseURL;//请求app版本最新服务器根地址
    private String appMethodName;//请求app版本服务器接口参数
    private String appParameterName;//请求app版本服务器接口中参数名称
    /**
     * Installed version code, read in initConfig, saved to preferences and passed to the APK
     * checker.
     */
    private int appCurrentVersion;
    private String name;
    private int appMark;//app的标识
    private String authoritiesName;//apk升级时FileProvider的名称

    private String weexParameterName = "WeexZipNew";//请求Weex版本服务器接口中zip包的文件名
    private String weexAppName = "volunteerNew";//请求Weex版本服务器接口中app的名称

    private String weexBaseURL;//请求Weex版本最新服务器根地址
    private String weexMethodName;//请求Weex版本服务器接口参数
    /**
     * Assets zip version, assigned only in initConfig. It is passed to the zip checker and
     * forwarded in the next-page Intent.
     */
    private int weexAssetZipVersion;
    private int updateWeexZIPVersionType = 1;//weex zip包更新器类型，1使用UpdataWeexZip1，其他使用UpdataWeexZip
    private int updateVersionOrder = 0;//版本检测顺序，2时跳过app检测直接检测weex包，1时app无新版本也不检测weex包
    private String tempUnZIPDir;//临时压缩文件解压的目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.firstlayout);
        // Starts the permission and update chain at once. Only the splash layout shows until the
        // checker callbacks move on.
        checkVersion();
    }

    /**
     * 下一个页面的跳转
     */
    private void startNextPage() {
        //首次解压后onRefresh已跳转，随后的noNewVersion不再重复打开页面
        if (isFinishing()) {
            return;
        }
        // isNotFirst is written before the guide starts, so the guide appears only on the first
        // launch, even if the user leaves it early.
        if (SPUtils.getSharedBooleanData(this, "isNotFirst")) {
            startIntent();
        } else {
            SPUtils.setSharedBooleanData(this, "isNotFirst", true);
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("RootDir", tempUnZIPDir);
            intent.putExtra("nextPage", nextPageIntent());
            startActivity(intent);
            this.finish();
        }
    }

    private void startIntent() {
        startActivity(nextPageIntent());
        this.finish();
    }

    /**
     * Builds the Intent for FirstQuaradorWeexActivity. It carries the bundle path and the same
     * server values as initConfig, under the same key names used in preferences.
     */
    private Intent nextPageIntent() {
        //跳转到 FirstQuaradorWeexActivity
        Intent intent = new Intent(FirstActivity.this, FirstQuaradorWeexActivity.class);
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
        intent.putExtra("weexParameterNameKey", weexParameterName);
        intent.putExtra("weexAppNameKey", weexAppName);

        intent.putExtra("weexAssetZipVersionKey", weexAssetZipVersion);
        return intent;
    }

    /**
     * Must run before either checker is built, because both read these fields. tempUnZIPDir stays
     * null when getExternalFilesDir returns null, which happens when external storage is
     * unavailable. appMark, the Weex settings and the version order are kept only in fields, not
     * in preferences.
     */
    private void initConfig() {
        updateVersionType = 1;
        updateWeexZIPVersionType = 1;
        if (updateWeexZIPVersionType == 1) {
            if (weexAppName != null) {
                File dic = getExternalFilesDir("Weex/" + weexAppName);
                if (dic != null) {
                    tempUnZIPDir = dic.getPath();
                }
            }
        }
        //zyfw的服务器基本配置信息
        appBaseURL = "https://chinavolunteer.mca.gov.cn/NVSILEAP";
        PrefUtils.setString(this, "appBaseURLKey", appBaseURL);
        appCurrentVersion = AppUtils.getAppVersionCode(this);
        PrefUtils.setInt(this, "appCurrentVersionKey", appCurrentVersion);
        appMethodName = "restservices/appapi/studiov2_app_searchLastVersion";
        PrefUtils.setString(this, "appMethodNameKey", appMethodName);
        appParameterName = "Android_APK";
        PrefUtils.setString(this, "appParameterNameKey", appParameterName);
        name = "AndroidPMPhoneTest";
        PrefUtils.setString(this, "nameKey", name);
        appMark = 1;
        authoritiesName = "com.quarador.android.zyfw.provider";
        PrefUtils.setString(this, "authoritiesNameKey", authoritiesName);
        weexBaseURL = "https://chinavolunteer.mca.gov.cn/NVSILEAP";
        weexMethodName = "restservices/appapi/studiov2_app_searchLastVersion";
        weexAssetZipVersion = 67;
        updateVersionOrder = 0;
    }

    private void checkVersion() {
        // initConfig runs only inside the grant callback, so nothing is configured when permission
        // is refused.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                "请开启存储权限", new OnQuaradorRequestPremessionResultListener() {
                    @Override
                    public void onAllowPremession() {
                        //初始化配置
                        initConfig();
                        // initConfig has just set updateVersionOrder to 0, so this takes the
                        // APK-check branch.
                        if (updateVersionOrder == 2) {
                            checkWeexZipVersion(false);
                        } else {
                            checkAppVersion();
                        }
                    }

                    @Override
                    public void onNoAllowPermession() {
                        finish();
                    }
                });

    }

    /**
     * Either value of updateVersionType builds and configures an UpdataAPK2 in the same way. In
     * this class the zip check, and so the next page, is reached only through onNoNewVersion.
     */
    private void checkAppVersion() {
        if (updateVersionType == 1) {
            UpdataAPK2 apk = new UpdataAPK2(this);
            apk.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
                @Override
                public void onNoNewVersion() {
                    // Order 1 stops after the APK check and leaves this activity open without
                    // starting the next page.
                    if (updateVersionOrder == 1) {
                        return;
                    }
                    checkWeexZipVersion(false);
                }
            });
            apk.setBaseurl(appBaseURL);
            apk.setCurrentVersion(appCurrentVersion);
            apk.setMark(appMark);
            apk.setMethodName(appMethodName);
            apk.setParameterName(appParameterName);
            apk.setAppName(name);
            apk.setProviderAuthority(authoritiesName);
            apk.checkVersion();
        } else {
            UpdataAPK2 apk = new UpdataAPK2(this);
            apk.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
                @Override
                public void onNoNewVersion() {
                    if (updateVersionOrder == 1) {
                        return;
                    }
                    checkWeexZipVersion(false);
                }
            });
            apk.setBaseurl(appBaseURL);
            apk.setCurrentVersion(appCurrentVersion);
            apk.setMark(appMark);
            apk.setMethodName(appMethodName);
            apk.setParameterName(appParameterName);
            apk.setAppName(name);
            apk.setProviderAuthority(authoritiesName);
            apk.checkVersion();
        }

    }

    /**
     * Only the first branch passes tempUnZIPDir to the checker. Both listener callbacks clear
     * FirstInstallAppKey and move on, so the next page opens whether or not a new zip was applied.
     */
    public void checkWeexZipVersion(boolean isDebug) {
        if (updateWeexZIPVersionType == 1) {
            UpdataWeexZip1 weex = new UpdataWeexZip1(this);
            weex.setOnStartRefreshListener(new UpdataWeexZip1.OnStartRefreshListener() {
                @Override
                public void onRefresh() {
                    PrefUtils.setBoolean(FirstActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }

                @Override
                public void noNewVersion() {
                    PrefUtils.setBoolean(FirstActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }
            });
            weex.setBaseurl(weexBaseURL);
            weex.setMethodName(weexMethodName);
            weex.setParameterName(weexParameterName);
            weex.setAppName(weexAppName);
            weex.setAssetsVersion(weexAssetZipVersion);
            weex.setUnZIPDic(tempUnZIPDir);
            weex.checkVersion();
        } else {
            UpdataWeexZip1 weex = new UpdataWeexZip1(this);
            weex.setOnStartRefreshListener(new UpdataWeexZip1.OnStartRefreshListener() {
                @Override
                public void onRefresh() {
                    PrefUtils.setBoolean(FirstActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }

                @Override
                public void noNewVersion() {
                    PrefUtils.setBoolean(FirstActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }
            });
            weex.setBaseurl(weexBaseURL);
            weex.setMethodName(weexMethodName);
            weex.setParameterName(weexParameterName);
            weex.setAppName(weexAppName);
            weex.setAssetsVersion(weexAssetZipVersion);
            weex.checkVersion();
        }
    }

    /**
     * Navigation is posted to the UI thread, because the checker callbacks are not guaranteed to
     * arrive on it.
     */
    public void refreshWeex() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startNextPage();
            }
        });
    }
}
