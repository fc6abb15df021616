/*
 * Reads the installed package's metadata from Android's PackageManager, mainly to get this app's
 * version code.
 */
package com.quarador.aes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class Assist {

    /**
     * 获取应用版本号
     *
     * @param context 上下文
     * @return 返回版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static PackageInfo getPackageInfo(Context context) {
        // context must not be null here, because its package name is read before the null check
        // further down.
        return getAPKPackageInfor(context, context.getPackageName());
    }

    /**
     * Returns null for a null context or an empty package name. A lookup failure, such as an
     * uninstalled package, is printed and also gives null.
     */
    public static PackageInfo getAPKPackageInfor(Context context, String apkPackageName) {
        PackageInfo packageInfo = null;
        if (context != null && !TextUtils.isEmpty(apkPackageName)) {
            try {
                packageInfo = context.getApplicationContext().getPackageManager()
                        .getPackageInfo(apkPackageName, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

}
