/*
 * Sends a Request to a WebView and, when a callback was set, registers itself with the
 * CallbackRegistry under that WebView so a reply can reach the callback. callback() must run
 * before to(): it stores the receiver, fetches the registry and gives the request the registry's
 * result handler. Without it, to() only sends the request.
 */
package com.quarador.android.jssdk.sender.base;

import android.webkit.WebView;

import com.quarador.android.jssdk.Request;

public final class DefaultRequestSender<T extends ResultReceiver> extends RequestSender<T> {

    private final Request<?> request;
    private T callback;
    private CallbackRegistry<?> registry;

    public DefaultRequestSender(Request<?> request) {
        this.request = request;
    }

    private void attach(WebView target) {
        // Registration happens before request.to so the sender is already known when a reply
        // arrives.
        if (callback != null && registry != null) {
            registry.register(target, this);
        }
    }

    @Override
    T getCallback() {
        return callback;
    }

    @Override
    int getCallbackId() {
        return request.getCallbackId();
    }

    @Override
    public RequestSender<T> callback(T callback) {
        this.callback = callback;
        // 初始化 CallbackRegistry
        registry = CallbackRegistry.getInstance();
        request.setResultHandler(registry.getResultHandler());
        return this;
    }

    @Override
    public void to(WebView target) {
        attach(target);
        request.to(target);
    }
}
