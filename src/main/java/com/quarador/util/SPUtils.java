package com.quarador.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of CommonPara and the launcher, kept in the same private "config" file as
 * PrefUtils and SPModule, so every helper reads back what another wrote under the same key.
 */
public class SPUtils {

    private static final String PREF_NAME = "config";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void setSharedStringData(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    /**
     * 未保存过时为false
     */
    public static boolean getSharedBooleanData(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }
}
