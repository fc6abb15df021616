package com.quarador.android.jssdk.sender;

import android.webkit.WebView;

/**
 * Builds a reply to a JS request. The setters chain, and notify delivers the reply to the target
 * WebView.
 */
public interface ResponseBuilder<T> {

    /**
     * 设置状态码
     *
     * @param state state
     */
    ResponseBuilder<T> state(int state);

    /**
     * 设置描述信息
     *
     * @param desc desc
     */
    ResponseBuilder<T> desc(String desc);

    /**
     * 设置result数据
     *
     * @param result result
     */
    ResponseBuilder<T> result(T result);

    /**
     * 设置result数据
     *
     * @param result result
     * @param key    result key
     */
    ResponseBuilder<T> result(T result, String key);

    /**
     * 通知数据变化
     *
     * @param target target
     */
    void notify(WebView target);
}
