/*
 * Reads update settings from the launching intent, saves the app-update ones to preferences, and
 * runs update checks for the APK and for the Weex zip bundle. When the zip update type is 1, it
 * resolves a per-app external storage directory before the superclass sets up and passes it on
 * through the intent as "RootDir". checkAppVersion configures UpdataAPK2. When that reports no new
 * APK, it can chain into checkWeexZipVersion(false). Each zip refresh clears the
 * "FirstInstallAppKey" flag before calling refreshWeex. Pressing back twice within 800 ms exits
 * the process.
 */
package com.solmera.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quarador.mobile.checkVersion.UpdataAPK2;
import com.quarador.mobile.checkVersion.UpdataWeexZip1;
import com.quarador.mobile.util.PrefUtils;

import java.io.File;

public class FirstQuaradorWeexActivity extends QuaradorWeexActivity {
    //app相关
    private int updateVersionType = 1;//版本更新类型
    private String appBaseURL;//根地址
    private int appCurrentVersion;//当前版本
    private String appMethodName;//方法名称
    private String appParameterName;//服务参数名称
    private String name;//app名称
    private int appMark;//标识符
    private String authoritiesName;//授权名称


    //weex相关
    private int updateWeexZIPVersionType = 1;//版本更新类型
    private String weexAppName;//app名称
    private String tempUnZIPDir;//文件夹目录
    private String weexBaseURL;//根地址
    private String weexMethodName;//方法名称
    private String weexParameterName;//服务参数名称
    private int weexAssetZipVersion;//assets的zip版本
    private int updateVersionOrder = 0;//升级顺序，为1时apk无新版本后不再检查weex的zip


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the "RootDir" extra is already in the intent when the
        // superclass's onCreate runs.
        updateVersionType = getIntent().getIntExtra("weexUpdateVersionType", 1);//获取apk升级类型
        updateWeexZIPVersionType = getIntent().getIntExtra("weexZIPUpdateVersionType", 1);//获取weex的zip升级类型
        weexAppName = getIntent().getStringExtra("weexAppNameKey");//获取weex的zip升级名称
        if (updateWeexZIPVersionType == 1) {
            if (weexAppName != null) {
                // getExternalFilesDir returns null when external storage is unavailable. For
                // weexAppName "demo" the path ends in files/Weex/demo.
                File dir = getExternalFilesDir("Weex" + "/" + weexAppName);
                tempUnZIPDir = dir != null ? dir.getPath() : null;
                // "RootDir" is added only for a non-empty path. Otherwise the intent keeps
                // whatever it already had.
                if (tempUnZIPDir != null && !tempUnZIPDir.isEmpty()) {
                    getIntent().putExtra("RootDir", tempUnZIPDir);
                }
            }
        }
        super.onCreate(savedInstanceState);
        //获取APP相关配置
        appBaseURL = getIntent().getStringExtra("appBaseURLKey");
        // Each app-update value is saved in preferences under the same key as its intent extra. A
        // missing string extra is stored as null.
        PrefUtils.setString(this, "appBaseURLKey", appBaseURL);
        // Defaults to 1 when the extra is absent.
        appCurrentVersion = getIntent().getIntExtra("appCurrentVersionKey", 1);
        PrefUtils.setInt(this, "appCurrentVersionKey", appCurrentVersion);
        appMethodName = getIntent().getStringExtra("appMethodNameKey");
        PrefUtils.setString(this, "appMethodNameKey", appMethodName);
        appParameterName = getIntent().getStringExtra("appParameterNameKey");
        PrefUtils.setString(this, "appParameterNameKey", appParameterName);
        name = getIntent().getStringExtra("nameKey");
        PrefUtils.setString(this, "nameKey", name);
        // appMark has a default of 1 and, unlike its neighbours, is kept only in the field and not
        // saved to preferences.
        appMark = getIntent().getIntExtra("appMarkKey", 1);
        authoritiesName = getIntent().getStringExtra("authoritiesNameKey");
        PrefUtils.setString(this, "authoritiesNameKey", authoritiesName);
        //获取APP相关配置
        //获取WEEX相关配置
        weexBaseURL = getIntent().getStringExtra("weexBaseURLKey");//获取weex的zip升级根地址
        weexMethodName = getIntent().getStringExtra("weexMethodNameKey");//获取weex的zip升级方法名称
        weexParameterName = getIntent().getStringExtra("weexParameterNameKey");//获取weexzip升级参数名称
        // 0 when absent. It is passed to UpdataWeexZip1 as the version of the zip bundled in
        // assets.
        weexAssetZipVersion = getIntent().getIntExtra("weexAssetZipVersionKey", 0);//获取weexzip升级assets的zip版本号
        // The default 0 means a "no new APK" result goes on to the zip check.
        updateVersionOrder = getIntent().getIntExtra("updateVersionOrder", 0);//获取升级顺序
        //获取WEEX相关配置
    }

    public void setWeexParameterName(String weexParameterName) {
        this.weexParameterName = weexParameterName;
    }

    /**
     * Takes an app name, not a directory, and derives the directory the same way onCreate does. If
     * the zip type is not 1, only the name changes and the old tempUnZIPDir stays.
     */
    public void setTempUnZIPDir(String weexAppName) {
        this.weexAppName = weexAppName;
        if (updateWeexZIPVersionType == 1) {
            if (weexAppName != null) {
                File dir = getExternalFilesDir("Weex" + "/" + weexAppName);
                tempUnZIPDir = dir != null ? dir.getPath() : null;
                if (tempUnZIPDir != null && !tempUnZIPDir.isEmpty()) {
                    getIntent().putExtra("RootDir", tempUnZIPDir);
                }
            }
        }
    }

    /**
     * 检查应用程序版本
     */
    private void checkAppVersion() {
        // Both branches build and configure UpdataAPK2 in the same way, so the type only selects
        // which branch runs.
        if (updateVersionType == 1) {
            UpdataAPK2 updataAPK2 = new UpdataAPK2(this);
            updataAPK2.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
                @Override
                public void onNoNewVersion() {
                    // With order 1 the chain stops after the APK check. Any other value runs the
                    // zip check with refreshWeex false, so a "no new zip" result then causes no
                    // refresh.
                    if (updateVersionOrder == 1) {
                        return;
                    } else {
                        checkWeexZipVersion(false);
                    }
                }
            });
            // All settings are applied before checkVersion starts the check.
            updataAPK2.setBaseurl(appBaseURL);
            updataAPK2.setCurrentVersion(appCurrentVersion);
            updataAPK2.setMark(appMark);
            updataAPK2.setMethodName(appMethodName);
            updataAPK2.setParameterName(appParameterName);
            updataAPK2.setAppName(name);
            updataAPK2.setProviderAuthority(authoritiesName);
            updataAPK2.checkVersion();
        } else {
            UpdataAPK2 updataAPK2 = new UpdataAPK2(this);
            updataAPK2.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
                @Override
                public void onNoNewVersion() {
                    if (updateVersionOrder == 1) {
                        return;
                    } else {
                        checkWeexZipVersion(false);
                    }
                }
            });
            updataAPK2.setBaseurl(appBaseURL);
            updataAPK2.setCurrentVersion(appCurrentVersion);
            updataAPK2.setMark(appMark);
            updataAPK2.setMethodName(appMethodName);
            updataAPK2.setParameterName(appParameterName);
            updataAPK2.setAppName(name);
            updataAPK2.setProviderAuthority(authoritiesName);
            updataAPK2.checkVersion();
        }
    }

    /**
     * 检查weex的zip版本
     */
    public void checkWeexZipVersion(final boolean refreshWeex) {
        // Only this branch passes tempUnZIPDir as the unzip directory. The else branch leaves it
        // unset.
        if (updateWeexZIPVersionType == 1) {
            UpdataWeexZip1 checkZipUpdata1 = new UpdataWeexZip1(this);
            checkZipUpdata1.setOnStartRefreshListener(new UpdataWeexZip1.OnStartRefreshListener() {
                @Override
                public void onRefresh() {
                    // The first-install flag is set to false before each refresh triggered by a
                    // newly fetched zip.
                    PrefUtils.setBoolean(FirstQuaradorWeexActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }

                @Override
                public void noNewVersion() {
                    // When no new zip exists, a refresh happens only if the caller asked for one.
                    if (refreshWeex) {
                        PrefUtils.setBoolean(FirstQuaradorWeexActivity.this, "FirstInstallAppKey", false);
                        refreshWeex();
                    }
                }
            });
            checkZipUpdata1.setBaseurl(weexBaseURL);
            checkZipUpdata1.setMethodName(weexMethodName);
            checkZipUpdata1.setParameterName(weexParameterName);
            checkZipUpdata1.setAppName(weexAppName);
            checkZipUpdata1.setAssetsVersion(weexAssetZipVersion);
            checkZipUpdata1.setUnZIPDic(tempUnZIPDir);
            checkZipUpdata1.checkVersion();
        } else {
            UpdataWeexZip1 checkZipUpdata = new UpdataWeexZip1(this);
            checkZipUpdata.setOnStartRefreshListener(new UpdataWeexZip1.OnStartRefreshListener() {
                @Override
                public void onRefresh() {
                    PrefUtils.setBoolean(FirstQuaradorWeexActivity.this, "FirstInstallAppKey", false);
                    refreshWeex();
                }

                @Override
                public void noNewVersion() {
                    if (refreshWeex) {
                        PrefUtils.setBoolean(FirstQuaradorWeexActivity.this, "FirstInstallAppKey", false);
                        refreshWeex();
                    }
                }
            });
            checkZipUpdata.setBaseurl(weexBaseURL);
            checkZipUpdata.setMethodName(weexMethodName);
            checkZipUpdata.setParameterName(weexParameterName);
            checkZipUpdata.setAppName(weexAppName);
            checkZipUpdata.setAssetsVersion(weexAssetZipVersion);
            checkZipUpdata.checkVersion();
        }

    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * always show it, because the current time minus 0 is far above 800.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 10500 has a
            // gap of 500 and exits. A press at 11000 instead has a gap of 1000 and shows the toast
            // again.
            if (secondTime - firstTime > 800) {//如果两次按键时间间隔大于800毫秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                // Returning true consumes the event, so the superclass never sees this back press.
                return true;
            } else {//两次按键间隔不大于800毫秒时，退出应用
                // This ends the whole process, so the call below is not reached on this path.
                System.exit(0);
            }
        }
        // Non-back keys go to the superclass unchanged.
        return super.onKeyUp(keyCode, event);
    }
}
