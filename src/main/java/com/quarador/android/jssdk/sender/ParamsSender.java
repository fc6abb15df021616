/*
 * Builder step for a request that carries parameters: params supplies P and returns a
 * RequestSender that accepts a ResultReceiver, while to sends directly to a WebView.
 */
package com.quarador.android.jssdk.sender;

import android.webkit.WebView;

import com.quarador.android.jssdk.sender.base.RequestSender;
import com.quarador.android.jssdk.sender.base.ResultReceiver;

public interface ParamsSender<P, T extends ResultReceiver> {

    /**
     * 传递参数
     *
     * @param params params
     */
    RequestSender<T> params(P params);

    /**
     * 进行数据发送
     *
     * @param target target
     */
    void to(WebView target);
}
