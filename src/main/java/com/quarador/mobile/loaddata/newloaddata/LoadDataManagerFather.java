/*
 * Base of the request managers. It holds the shared defaults each request copies (method,
 * timeouts, cache lifetimes, main-thread handler), reads the app's versionCode as appVersion, and
 * maps each request key to its runnable so the request can be cancelled. Subclasses supply
 * callService, cancelRequest and getKey, and results come back through OnRequestCompleteListener.
 */
package com.quarador.mobile.loaddata.newloaddata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.HashMap;

/**
 * 网络请求数据管理类的父类：共用的请求设置、完成监听与失败类型
 */
public abstract class LoadDataManagerFather {
    protected Context context;
    //没有网络时是否提示
    protected boolean showNetNotice = true;
    //请求头 App-Version：应用的 versionCode
    protected String appVersion;
    //请求方式：1 为GET，其他为POST
    protected int requestType = 0;
    protected String cookID;
    //缓存目录（在应用缓存目录下）
    protected String cacheDic = "LoadDataCache";
    //缓存有效时长（毫秒）：移动网络1小时，WIFI 5分钟
    protected long mobileTimeOut = 60 * 60 * 1000;
    /**
     * This is 300000 ms; the mobile value above is 3600000 ms.
     */
    protected long wifiTimeOut = 5 * 60 * 1000;
    //连接超时、读取超时（毫秒）
    protected int connectTimeOut = 30 * 1000;
    protected int soTimeOut = 30 * 1000;
    //请求结果在主线程回调
    protected Handler handler = new Handler(Looper.getMainLooper());
    //重新获取cookid的次数
    protected int count = 0;
    //重新登录用：ipKeyName、serviceNameKeyName 与参数实体 paramBeanKeyName
    protected EntityBean loginInfoBean;
    //请求key 与请求线程，用于取消请求
    protected HashMap<String, HttpRunnableFather> httpRunnableHashMap = new HashMap<>();

    public LoadDataManagerFather(Context context) {
        this.context = context;
        if (context != null) {
            try {
                // On any failure, or with a null context, appVersion stays null.
                appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller picks the key, usually from getKey; it names the request to cancelRequest and is
     * passed back in every listener call.
     */
    public abstract void callService(String key, String url, String serviceName, EntityBean bean,
                                     OnRequestCompleteListener onRequestCompleteListener);

    public abstract void cancelRequest(String key);

    public abstract String getKey();

    /**
     * 请求完成的监听：成功或失败之后都会回调 onFinished
     */
    public interface OnRequestCompleteListener {
        /**
         * For LoadDataManager4 the result is an EntityBean.
         */
        void onSuccess(String key, String serviceName, Object result);

        void onError(String key, String serviceName, ResultType resultType);

        void onFinished(String key, String serviceName);
    }

    /**
     * 失败类型：没有网络、超时、其他失败
     */
    public enum ResultType {
        /**
         * Of these, LoadDataManager4 reports NoNetWorks and Failure.
         */
        NoNetWorks, timeOut, Failure
    }

    /**
     * 上传文件的监听（LoadDataUtil 的参数类型）
     */
    public interface OnuploadFileLishtener {
    }
}
