/*
 * Supplies the components WebBinder attaches to a web view; returning null from getBridge,
 * getWebViewClient or getWebChromeClient makes the binder use its default, and a null download
 * helper attaches none.
 */
package com.quarador.android.web.internal;

import android.os.Handler;

import com.quarador.android.web.internal.bridge.BaseDownloader;
import com.quarador.android.web.internal.bridge.BaseWebBridge;
import com.quarador.android.web.internal.bridge.BaseWebChromeClient;
import com.quarador.android.web.internal.bridge.BaseWebViewClient;

/**
 * A web host
 */
public interface WebHost<T extends WebHost<T>> {

    BaseWebBridge<T> getBridge();

    BaseDownloader<T> getDownloadHelper();

    Handler getHandler();

    BaseWebChromeClient<T> getWebChromeClient();

    BaseWebViewClient<T> getWebViewClient();

    /**
     * @return true if host finishing
     */
    boolean isFinishing();
}
