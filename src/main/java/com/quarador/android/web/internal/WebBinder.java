/*
 * Wires a host's bridge, web view client, chrome client and download helper onto a BaseWebView.
 * For the bridge and both clients, the host's own object is used when it returns one; otherwise an
 * InnerWebBridge, InnerWebViewClient or InnerWebChromeClient is created with this binder as owner.
 * The download helper is attached only when the host supplies it.
 */
package com.quarador.android.web.internal;

import com.quarador.android.jssdk.core.bridge.BaseBridge;
import com.quarador.android.web.internal.bridge.BaseDownloader;
import com.quarador.android.web.internal.bridge.BaseWebBridge;
import com.quarador.android.web.internal.bridge.BaseWebChromeClient;
import com.quarador.android.web.internal.bridge.BaseWebViewClient;

/**
 * bind client
 */
public final class WebBinder<T extends WebHost<T>> {

    private final T host;
    private BaseWebView view;

    /**
     * A host that also implements WebCallback is registered on the view at once, before bind runs.
     */
    public WebBinder(T host, BaseWebView view) {
        this.host = host;
        this.view = view;
        if (host instanceof WebCallback) {
            view.setWebCallback((WebCallback) host);
        }
    }

    private void bindBridge() {
        BaseWebBridge<T> bridge = new InnerWebBridge(this);
        bridge.bindTarget(host, view);
    }

    private void bindChromeClient() {
        BaseWebChromeClient<T> chromeClient = new InnerWebChromeClient(this);
        chromeClient.attach(host, view);
    }

    private void bindViewClient() {
        BaseWebViewClient<T> viewClient = new InnerWebViewClient(this);
        viewClient.attach(host, view);
    }

    /**
     * Binds in a fixed order: bridge, web view client, chrome client, then download helper; each
     * call repeats every attach and builds fresh defaults where the host returns null.
     */
    public void bind() {
        BaseBridge bridge = host.getBridge();
        if (bridge != null) {
            bridge.bindTarget(host, view);
        } else {
            bindBridge();
        }

        BaseWebViewClient<T> viewClient = host.getWebViewClient();
        if (viewClient != null) {
            viewClient.attach(host, view);
        } else {
            bindViewClient();
        }

        BaseWebChromeClient<T> chromeClient = host.getWebChromeClient();
        if (chromeClient != null) {
            chromeClient.attach(host, view);
        } else {
            bindChromeClient();
        }

        BaseDownloader<T> downloader = host.getDownloadHelper();
        if (downloader != null) {
            downloader.attach(host, view);
        }
    }
}
