/*
 * Sends the version query. getVersion gives each call a fresh random key and hands it to
 * callService. Without a network callService fails at once; otherwise it flattens the bean into
 * form fields, builds an HttpRunnable for base/method/query, records it under the key and runs it
 * on ThreadPool. When the runnable calls back, the key is removed, the reply is parsed into an
 * EntityBean, and the listener hears of success or failure and then onFinished.
 */
package com.quarador.mobile.loaddata.newloaddata;

import android.content.Context;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.mobile.loaddata.ObserverCallBack;
import com.quarador.mobile.util.IntenetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;

/**
 * 版本查询：实体的字段以表单POST到 baseUrl/methodName/query，
 * 返回的json解析成 EntityBean（字段在最外层）交给 onSuccess
 */
public class LoadDataManager4 extends LoadDataManagerFather {
    private static LoadDataManager4 loadDataManager4;

    public static LoadDataManager4 getInstance(Context context) {
        if (loadDataManager4 == null) {
            synchronized (LoadDataManager4.class) {
                if (loadDataManager4 == null) {
                    // The application context is kept, so the shared instance never holds an
                    // activity; once it exists, the context argument of later calls is ignored.
                    loadDataManager4 = new LoadDataManager4(context.getApplicationContext());
                }
            }
        }
        return loadDataManager4;
    }

    public LoadDataManager4(Context context) {
        super(context);
    }

    /**
     * 查询服务器上的最新版本
     */
    public void getVersion(String baseUrl, String methodName, EntityBean bean,
                           OnRequestCompleteListener onRequestCompleteListener) {
        // The key is not returned; the listener receives it as the first argument of every
        // callback.
        callService(getKey(), baseUrl, methodName, bean, onRequestCompleteListener);
    }

    @Override
    public void callService(final String key, String url, final String serviceName, EntityBean bean,
                            final OnRequestCompleteListener onRequestCompleteListener) {
        // Network state 0 stops the call: the listener hears NoNetWorks and then onFinished, and
        // nothing is queued. With a null context the check is skipped.
        if (context != null && IntenetUtil.getNetworkState(context) == 0) {
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (bean != null) {
            for (String name : bean.keySet()) {
                // getString keeps strings as they are, writes numbers as plain text and nested
                // objects as JSON, so a field holding 5 is sent as "5"; a null value becomes a
                // null form field.
                map.put(name, bean.getString(name));
            }
        }
        HttpRunnable httpRunnable = new HttpRunnable();
        httpRunnable.setAppVersion(appVersion);
        httpRunnable.setMap(map);
        httpRunnable.setRequestType(requestType);
        // With base B and method M the address is B/M/query.
        httpRunnable.setUrl(url + "/" + serviceName + "/query");
        httpRunnable.setCookID(cookID);
        httpRunnable.setConnectTimeOut(connectTimeOut);
        httpRunnable.setSoTimeOut(soTimeOut);
        httpRunnable.setHandler(handler);
        httpRunnable.setCallBack(new ObserverCallBack() {
            @Override
            public void back(String result, String path, HttpResponse httpResponse) {
                // Removing the key first means a later cancelRequest for this key finds nothing.
                httpRunnableHashMap.remove(key);
                // DeSerialize returns null for null, empty or invalid text, and the listener hears
                // each of these as Failure.
                EntityBean responseBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(result, EntityBean.class);
                if (onRequestCompleteListener != null) {
                    if (responseBean != null) {
                        onRequestCompleteListener.onSuccess(key, serviceName, responseBean);
                    } else {
                        onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                    }
                    onRequestCompleteListener.onFinished(key, serviceName);
                }
            }
        });
        // The runnable is recorded before it is queued, so cancelRequest can find it while it
        // waits.
        httpRunnableHashMap.put(key, httpRunnable);
        ThreadPool.execute(httpRunnable);
    }

    @Override
    public void cancelRequest(String key) {
        if (key != null) {
            // The runnable taken out of the map is what ThreadPool.remove receives; a null key is
            // ignored.
            ThreadPool.remove(httpRunnableHashMap.remove(key));
        }
    }

    @Override
    public String getKey() {
        // A random UUID keeps the keys of concurrent requests distinct.
        return UUID.randomUUID().toString();
    }
}
