package com.quarador.android.jssdk.sender;

import android.webkit.WebView;

import com.quarador.android.jssdk.sender.base.RequestSender;
import com.quarador.android.jssdk.sender.base.ResultReceiver;

/**
 * Fluent steps for a request: set params, optionally set a callback, then send with to().
 */
public interface RequestSenderBuilder<P, T extends ResultReceiver> {

    /**
     * 传递参数
     *
     * @param params params
     */
    RequestSenderBuilder<P, T> params(P params);

    /**
     * 数据回调接收
     *
     * @param callback callback
     */
    RequestSender<T> callback(T callback);

    /**
     * 进行数据发送
     *
     * @param target target
     */
    void to(WebView target);
}
