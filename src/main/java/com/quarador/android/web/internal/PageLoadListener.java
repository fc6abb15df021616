/*
 * Page lifecycle, title and URL-override hooks for the web view, with a WebCallback attached
 * through setCallback and released by destroy in PageLoadHandler.
 */
package com.quarador.android.web.internal;

import android.webkit.WebView;

/**
 * page load handler
 */
public interface PageLoadListener {

    void onPageStart();

    void onPageFinished(WebView view);

    void onPageProgress(WebView view, int newProgress);

    void onPageReset();

    void onReceivedTitle(String title);

    void setCallback(WebCallback callback);

    boolean shouldOverrideUrl(String url);

    void destroy();
}
