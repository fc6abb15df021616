/*
 * Sends service queries built from EntityBean parameters through HttpRunnable on ThreadPool and
 * reports each result to an OnRequestCompleteListener under a caller-chosen requestKey.
 * callService2 turns the bean into string form fields, copies the shared settings inherited from
 * LoadDataManagerFather onto the runnable and registers it under requestKey so cancelRequest can
 * find it. When a reply body is empty, the callback logs in again through getCookIdService with
 * the stored loginInfoBean and then repeats the call, with the shared count capping retries. The
 * cookie each runnable reports is written back to cookID for later requests.
 */
package com.quarador.mobile.loaddata.newloaddata;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.ResultSetMetaData;
import com.quarador.mobile.loaddata.ObserverCallBack;
import com.quarador.mobile.util.IntenetUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 网络请求数据管理类(新接口)
 */
public class LoadDataManager2 extends LoadDataManagerFather {
    private static LoadDataManager2 loadDataManager2;

    /**
     * Double-checked locking builds the instance once; it keeps the application context, so no
     * Activity is retained and context arguments on later calls are ignored.
     */
    public static LoadDataManager2 getInstance(Context context) {
        if (loadDataManager2 == null) {
            synchronized (LoadDataManager2.class) {
                if (loadDataManager2 == null) {
                    loadDataManager2 = new LoadDataManager2(context.getApplicationContext());
                }
            }
        }
        return loadDataManager2;
    }

    public LoadDataManager2(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 此方法是用于统一请求网络,解析成实体 如果返回json解析失败。会自动调取重新cookid的方法
     *
     * @param requestKey               请求key（外部需求为了中断请求）
     * @param ipKeyName                Ip地址（调用的绝对路径到ip地址的业务层）
     * @param serviceNameKeyName       （调用的实体类命名空间）
     * @param paramBeanKeyName         （请求需要的实体类）
     * @param isLoadCache              是否使用缓存
     * @param onRequestCompleteListener 完成继承的监听回调（成功，完成，失败）
     */
    public void callService2(final String requestKey, final String ipKeyName,
                             final String serviceNameKeyName, final EntityBean paramBeanKeyName,
                             boolean isLoadCache,
                             final OnRequestCompleteListener onRequestCompleteListener) {
        //网络检查
        if (context != null && IntenetUtil.getNetworkState(context) == 0) {
            // When getNetworkState reports 0 the listener gets NoNetWorks then onFinished and no
            // request is queued; a null context skips this check.
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(requestKey, serviceNameKeyName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(requestKey, serviceNameKeyName);
            }
            //是否显示网络提示
            if (showNetNotice) {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Stays null when no bean or no metadata is given, and HttpRunnable then receives a null
        // map.
        Map<String, String> map = null;
        //向map集合对象中添加数据
        if (null != paramBeanKeyName) {
            ResultSetMetaData[] resultSetMetaData = paramBeanKeyName.toResultSet().getMetaData();
            if (null != resultSetMetaData) {
                Object data;
                String key;
                map = new HashMap<>();
                // Each metadata column becomes one form field: strings as they are, numbers and
                // booleans through String.valueOf, anything else as JSON from JSONSerializer; a
                // null value is put as a null entry rather than skipped. A column age holding
                // Integer 5 becomes age=5.
                for (int i = 0; i < resultSetMetaData.length; i++) {
                    key = resultSetMetaData[i].getName();
                    data = paramBeanKeyName.get(key);
                    String value = null;
                    if (data != null) {
                        if (data instanceof String)
                            value = data.toString();
                        else if (data instanceof Integer)
                            value = String.valueOf(data);
                        else if (data instanceof Long)
                            value = String.valueOf(data);
                        else if (data instanceof Number)
                            value = String.valueOf(data);
                        else if (data instanceof Boolean)
                            value = String.valueOf(data);
                        else if (data instanceof BigDecimal)
                            value = String.valueOf(data);
                        else
                            value = JSONSerializer.getInstance().Serialize(data);
                    }
                    map.put(key, value);
                }
            }
        }
        // Settings are read from the manager's fields now; reassigning those fields later does not
        // change what this runnable already holds.
        HttpRunnable httpRunnable = new HttpRunnable();
        httpRunnable.setAppVersion(appVersion);
        httpRunnable.setMap(map);
        httpRunnable.setRequestType(requestType);
        // The endpoint is always base/service/query: ipKeyName "base" and serviceNameKeyName "Svc"
        // give "base/Svc/query".
        httpRunnable.setUrl(ipKeyName + "/" + serviceNameKeyName + "/" + "query");
        httpRunnable.setCookID(cookID);
        httpRunnable.setLoadCache(isLoadCache);
        httpRunnable.setCacheDic(cacheDic);
        httpRunnable.setContext(context);
        httpRunnable.setMobileTimeOut(mobileTimeOut);
        httpRunnable.setWifiTimeOut(wifiTimeOut);
        httpRunnable.setConnectTimeOut(connectTimeOut);
        httpRunnable.setSoTimeOut(soTimeOut);
        httpRunnable.setHandler(handler);
        // Writes the cookie the runnable reports into the shared cookID, so later requests from
        // this manager send it.
        httpRunnable.setOnCookIDListener(new OnCookIDListener() {
            @Override
            public void onCookID(String cookie) {
                cookID = cookie;
            }
        });

        // Only the four-argument back does any work; the three-argument one is empty.
        httpRunnable.setCallBack(new ObserverCallBack() {
            @Override
            public void back(String response, String requestStr, HttpResponse httpResponse) {
            }

            @Override
            public void back(String response, String requestStr, HttpResponse httpResponse, Runnable runnable) {
                //取消请求
                ThreadPool.remove(runnable);
                // A null or empty body is treated as a lost session. With count at 0, each empty
                // 200 reply while loginInfoBean is set raises count and logs in again, so four
                // re-logins happen (count 1 to 4); the fifth finds count 4 above 3, resets it and
                // reports Failure. A non-200 or missing response, or no loginInfoBean, reports
                // Failure at once. count is shared by every request of this manager.
                if (response == null || "".equals(response)) {
                    if (count > 3) {
                        count = 0;
                    } else {
                        if (loginInfoBean != null && httpResponse != null) {
                            count++;
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                getCookIdService(requestKey, ipKeyName, serviceNameKeyName, paramBeanKeyName, onRequestCompleteListener);
                                // Returns without onFinished; the repeated call reports completion
                                // itself.
                                return;
                            }
                        }

                    }
                    if (onRequestCompleteListener != null) {
                        onRequestCompleteListener.onError(requestKey, serviceNameKeyName, ResultType.Failure);
                    }
                } else {
                    // A non-empty reply resets the retry counter and is deserialised into an
                    // EntityBean for onSuccess.
                    count = 0;
                    //解析为实体
                    EntityBean entityBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(response, EntityBean.class);
                    //解析成功
                    if (onRequestCompleteListener != null) {
                        onRequestCompleteListener.onSuccess(requestKey, serviceNameKeyName, entityBean);
                    }
                }
                // onFinished follows onError or onSuccess on every path but the re-login one.
                if (onRequestCompleteListener != null) {
                    onRequestCompleteListener.onFinished(requestKey, serviceNameKeyName);
                }
            }
        });
        // A second request under the same key replaces the earlier entry, so cancelRequest then
        // reaches only the newest.
        if (httpRunnableHashMap != null) {
            httpRunnableHashMap.put(requestKey, httpRunnable);
        }
        //放进线程池处理
        ThreadPool.execute(httpRunnable);
    }

    public void callService(final String key, final String ipKeyName,
                            final String serviceNameKeyName, final EntityBean paramBeanKeyName,
                            final OnRequestCompleteListener onRequestCompleteListener) {
        // Same as callService2 with the cache turned off.
        callService2(key, ipKeyName, serviceNameKeyName, paramBeanKeyName, false, onRequestCompleteListener);
    }

    /**
     * 重新再获取cookid的方法
     * 把参数传递给实现类，由外部的实现类解析
     */
    private void getCookIdService(final String requestKey, final String ipKeyName,
                                  final String serviceNameKeyName, final EntityBean paramBeanKeyName,
                                  final OnRequestCompleteListener onRequestCompleteListener) {
        // Without stored login details there is nothing to log in with, so the request fails and
        // finishes here.
        if (loginInfoBean == null) {
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(requestKey, serviceNameKeyName, ResultType.Failure);
                onRequestCompleteListener.onFinished(requestKey, serviceNameKeyName);
            }
            return;
        }
        // The login request's fields come from the bean stored under paramBeanKeyName in
        // loginInfoBean, and its URL from loginInfoBean's ipKeyName and serviceNameKeyName
        // strings, not from the original call's arguments.
        EntityBean paramBeanKeyName2 = loginInfoBean.getBean("paramBeanKeyName");
        Map<String, String> map = null;
        ResultSetMetaData[] resultSetMetaData = null;
        if (paramBeanKeyName2 != null) {
            resultSetMetaData = paramBeanKeyName2.toResultSet().getMetaData();
        }
        //向map集合对象中添加数据
        if (null != resultSetMetaData) {
            map = new HashMap<>();
            for (int i = 0; i < resultSetMetaData.length; i++) {
                String key = resultSetMetaData[i].getName();
                Object data = paramBeanKeyName2.get(key);
                String value = null;
                if (data != null) {
                    if (data instanceof String) {
                        value = data.toString();
                    } else if (data instanceof Integer) {
                        value = String.valueOf(data);
                    } else if (data instanceof Long) {
                        value = String.valueOf(data);
                    } else if (data instanceof Number) {
                        value = String.valueOf(data);
                    } else if (data instanceof Boolean) {
                        value = String.valueOf(data);
                    } else if (data instanceof BigDecimal) {
                        value = String.valueOf(data);
                    } else {
                        value = JSONSerializer.getInstance().Serialize(data);
                    }
                }
                map.put(key, value);
            }
        }
        HttpRunnable httpRunnable = new HttpRunnable();
        httpRunnable.setAppVersion(appVersion);
        httpRunnable.setMap(map);
        httpRunnable.setRequestType(requestType);
        httpRunnable.setUrl(loginInfoBean.getString("ipKeyName") + "/" + loginInfoBean.getString("serviceNameKeyName") + "/" + "query");
        httpRunnable.setCookID(cookID);
        // Unlike callService2, no cache flag, cache directory, context or mobile and Wi-Fi
        // timeouts are set here.
        httpRunnable.setConnectTimeOut(connectTimeOut);
        httpRunnable.setSoTimeOut(soTimeOut);
        httpRunnable.setHandler(handler);
        httpRunnable.setOnCookIDListener(new OnCookIDListener() {
            @Override
            public void onCookID(String coonkie) {
                cookID = coonkie;
            }
        });
        httpRunnable.setCallBack(new ObserverCallBack() {
            @Override
            public void back(String response, String requestStr, HttpResponse httpResponse) {
            }

            @Override
            public void back(String response, String requestStr, HttpResponse httpResponse, Runnable runnable) {
                //取消请求
                ThreadPool.remove(runnable);
                // Whatever the login reply, even null, its body is broadcast under data to this
                // app's own package, and the original call is then repeated through callService,
                // so the retry runs without cache.
                Intent intent = new Intent("com.quarador.loginForCookId");
                intent.putExtra("data", response);
                if (context != null) {
                    intent.putExtra("packageName", context.getPackageName());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
                callService(requestKey, ipKeyName, serviceNameKeyName, paramBeanKeyName, onRequestCompleteListener);
            }
        });
        // Stored under the original requestKey, so cancelling that key reaches the pending login
        // request.
        if (httpRunnableHashMap != null) {
            httpRunnableHashMap.put(requestKey, httpRunnable);
        }
        //放进线程池处理
        ThreadPool.execute(httpRunnable);
    }

    /**
     * 取消请求（此处是键值对，当前取消的key值于requestKey一致时，此请求会被取消）
     */
    public void cancelRequest(String requestKey) {
        // Null or empty keys and a missing map are ignored.
        if (requestKey == null || requestKey.isEmpty() || httpRunnableHashMap == null) {
            return;
        }
        Iterator<Map.Entry<String, HttpRunnableFather>> iterator = httpRunnableHashMap.entrySet().iterator();
        String key;
        Map.Entry<String, HttpRunnableFather> next;
        while (iterator.hasNext()) {
            next = iterator.next();
            key = next.getKey();
            // Hands the runnable stored under requestKey to ThreadPool.remove; the entry itself
            // stays in httpRunnableHashMap.
            if (requestKey.equals(key)) {
                ThreadPool.remove(httpRunnableHashMap.get(key));
                return;
            }
        }

    }

    /**
     * A random UUID string, usable as a unique requestKey for callService2 and cancelRequest.
     */
    public String getKey() {
        return UUID.randomUUID().toString();
    }
}
