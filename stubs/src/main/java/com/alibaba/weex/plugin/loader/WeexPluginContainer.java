/*
 * Stand-in for the Weex plugin loader: not served; plain. It would register annotated Weex
 * plugins; the app has none, so loading finds nothing.
 */
package com.alibaba.weex.plugin.loader;

import android.content.Context;

public class WeexPluginContainer {
    public static void loadAll(Context context) {
    }
}
