package com.quarador.qqandweixin.login;

import android.content.Context;

/**
 * 尺寸工具
 */
public class WXPreUtil {

    /**
     * dp转px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        return com.quarador.mobile.util.Util.dip2px(context, dpValue);
    }
}
