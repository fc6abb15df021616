package com.quarador.mobile.util;

import android.content.Context;

/**
 * Strings in a preferences file named by the caller.
 */
public class PreferenceUtils {

    public static String getPrefString(String spName, int mode, Context context, String key, String defValue) {
        return context.getSharedPreferences(spName, mode).getString(key, defValue);
    }

    public static void setPrefString(String spName, int mode, Context context, String key, String value) {
        context.getSharedPreferences(spName, mode).edit().putString(key, value).apply();
    }
}
