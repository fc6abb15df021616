/*
 * Base of a request runnable: every setting of one request is a protected field, filled through
 * setters before the runnable is submitted, plus two fields for the result. LoadDataManager4
 * creates one per call, sets the url, form map, cookie id, version, method, timeouts, handler and
 * callback, and then runs it on ThreadPool.
 */
package com.quarador.mobile.loaddata.newloaddata;

import android.content.Context;
import android.os.Handler;

import com.quarador.mobile.loaddata.ObserverCallBack;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 请求线程的父类：请求的设置，以及请求结果（run 结束后经 handler 交给 callBack）
 */
public abstract class HttpRunnableFather implements Runnable {
    /**
     * The full request address, which LoadDataManager4 builds as base/service/query.
     */
    protected String url;
    //表单字段
    protected Map<String, String> map;
    protected String cookID;
    protected String appVersion;
    //1 为GET，其他为POST
    protected int requestType;
    protected boolean loadCache;
    protected String cacheDic;
    protected Context context;
    /**
     * Cache lifetimes in milliseconds, in the form that ConfigCache.getUrlCache takes them.
     */
    protected long mobileTimeOut;
    protected long wifiTimeOut;
    /**
     * Connection and read timeouts in milliseconds; the managers pass their 30000 ms defaults.
     */
    protected int connectTimeOut;
    protected int soTimeOut;
    /**
     * The handler the manager supplies, bound to the main looper.
     */
    protected Handler handler;
    protected ObserverCallBack callBack;
    protected OnCookIDListener onCookIDListener;
    /**
     * No setter writes these two result fields.
     */
    protected String resultString;
    protected HttpResponse httpResponse;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void setCookID(String cookID) {
        this.cookID = cookID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setLoadCache(boolean loadCache) {
        this.loadCache = loadCache;
    }

    public void setCacheDic(String cacheDic) {
        this.cacheDic = cacheDic;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMobileTimeOut(long mobileTimeOut) {
        this.mobileTimeOut = mobileTimeOut;
    }

    public void setWifiTimeOut(long wifiTimeOut) {
        this.wifiTimeOut = wifiTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setSoTimeOut(int soTimeOut) {
        this.soTimeOut = soTimeOut;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCallBack(ObserverCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnCookIDListener(OnCookIDListener onCookIDListener) {
        this.onCookIDListener = onCookIDListener;
    }
}
