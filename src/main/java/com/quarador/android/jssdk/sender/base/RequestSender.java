/*
 * Last step of a send: callback optionally sets the ResultReceiver and to sends to a WebView,
 * while the package-private getters expose the receiver and callback id.
 */
package com.quarador.android.jssdk.sender.base;

import android.webkit.WebView;

public abstract class RequestSender<T extends ResultReceiver> {

    abstract T getCallback();

    abstract int getCallbackId();

    /**
     * 配置接收器
     *
     * @param callback callback
     */
    public abstract RequestSender<T> callback(T callback);

    /**
     * 发送数据
     *
     * @param target target
     */
    public abstract void to(WebView target);
}
