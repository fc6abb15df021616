/*
 * Callback handed to a request; subclasses implement the three-argument back.
 */
package com.quarador.mobile.loaddata;

import org.apache.http.HttpResponse;

/**
 * 网络请求结束的回调：data 为返回的内容（失败时为null），httpResponse 为响应（没有响应时为null）
 */
public abstract class ObserverCallBack {

    public abstract void back(String data, String url, HttpResponse httpResponse);

    /**
     * 带上完成请求的线程，便于从线程池中移除；默认交给三个参数的方法
     */
    public void back(String data, String url, HttpResponse httpResponse, Runnable runnable) {
        // Unless overridden, the finished runnable is dropped and only data, url and response are
        // passed on.
        back(data, url, httpResponse);
    }
}
