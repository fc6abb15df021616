/*
 * Caches the launch URL from a string resource in a static field; init must run first, because
 * getLaunchUrl returns null until then.
 */
package com.solmera.app.util;

import android.content.Context;

import com.quarador.longriseweexlibrary.R;

/**
 * Weex启动页地址配置，取自字符串资源weex_launch_url。
 */
public class AppConfig {

    private static String launchUrl;

    public static void init(Context context) {
        launchUrl = context.getString(R.string.weex_launch_url);
    }

    public static String getLaunchUrl() {
        return launchUrl;
    }
}
