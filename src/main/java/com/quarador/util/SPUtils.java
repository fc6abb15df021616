package com.quarador.util;

import android.content.Context;

import com.quarador.mobile.util.PrefUtils;

/**
 * Preferences of CommonPara and the launcher, kept through PrefUtils in the same private "config"
 * file as SPModule, so every helper reads back what another wrote under the same key.
 */
public class SPUtils {

    public static String getSharedStringData(Context context, String key, String defValue) {
        return PrefUtils.getString(context, key, defValue);
    }

    public static void setSharedStringData(Context context, String key, String value) {
        PrefUtils.setString(context, key, value);
    }

    /**
     * 未保存过时为false
     */
    public static boolean getSharedBooleanData(Context context, String key) {
        return PrefUtils.getBoolean(context, key, false);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        PrefUtils.setBoolean(context, key, value);
    }
}
