/*
 * Looks up a string resource by id through the application context taken from BridgeUtils.
 */
package com.quarador.android.web.a.util;

import com.quarador.android.web.bridge.BridgeUtils;

/**
 * 安卓工具类
 */
public final class ResourceUtils {

    public static String getString(int res) {
        return BridgeUtils.getAppContext().getString(res);
    }
}
