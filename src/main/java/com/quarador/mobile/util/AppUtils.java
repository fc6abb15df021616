/*
 * Reads the app's own versionCode from the package manager.
 */
package com.quarador.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 当前应用的versionCode，取不到时为0
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Looks up this app's own package with no extra flags and takes the integer
            // versionCode, not the version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
