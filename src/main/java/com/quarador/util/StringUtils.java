/*
 * Null-or-empty string check that delegates to Android's TextUtils.
 */
package com.quarador.util;

import android.text.TextUtils;

public class StringUtils {

    /**
     * null或空字符串
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
