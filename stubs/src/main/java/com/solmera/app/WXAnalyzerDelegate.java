/*
 * Stand-in for the Weex analyzer (a developer overlay, not served): plain. The overlay would show
 * render and exception details over a debug-mode page; without it, the page's lifecycle and render
 * reports that QuaradorWeexFatherActivity forwards here are received and dropped.
 */
package com.solmera.app;

import android.content.Context;

import org.apache.weex.WXSDKInstance;

public class WXAnalyzerDelegate {
    public WXAnalyzerDelegate(Context context) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onWeexRenderSuccess(WXSDKInstance instance) {
    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }
}
