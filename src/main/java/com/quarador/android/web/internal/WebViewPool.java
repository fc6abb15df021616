/*
 * Hands out BaseWebView instances, reusing the first pooled view when the shared list has one and
 * otherwise building a new one on the application context.
 */
package com.quarador.android.web.internal;

import android.content.Context;

import com.quarador.android.web.WebLog;

import java.util.LinkedList;

/**
 * A pool of web view
 */
final class WebViewPool {

    private static final LinkedList<BaseWebView> pool = new LinkedList<>();

    static BaseWebView obtain(Context context) {
        BaseWebView cache = null;
        // The pool is static and shared, so it is locked while checked and taken from; debug
        // logging of the reused view's history also runs under the lock.
        synchronized (pool) {
            if (pool.size() > 0) {
                cache = pool.removeFirst();
                if (WebLog.isDebug()) {
                    int size = cache.copyBackForwardList().getSize();
                    WebLog.debug("WebViewFactory", "back stack size: " + size + " current url: " + cache.getOriginalUrl());
                }
            }
        }
        if (cache == null) {
            // A creation failure is logged and the method returns null.
            try {
                return new BaseWebView(context.getApplicationContext());
            } catch (Exception e) {
                WebLog.print(e);
            }
        }
        return cache;
    }

    static boolean recycle(BaseWebView view) {
        return false;
    }
}
