package com.quarador.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preferences in the private file "config", the same file SPModule (JS) and
 * LoadDataManager read, so a key written here is visible to them and back.
 */
public class PrefUtils {

    private static final String PREF_NAME = "config";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }
}
