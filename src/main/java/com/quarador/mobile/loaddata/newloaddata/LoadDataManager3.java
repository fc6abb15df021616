/*
 * Sends a named service query over HTTP on a thread pool: the request EntityBean is flattened into
 * string form parameters, and the JSON reply is turned back into an EntityBean for the listener.
 * callService2 builds an HttpRunnable from settings inherited from LoadDataManagerFather
 * (timeouts, cookID, handler, cache map) and registers it under the caller's key. The reply
 * callback dispatches on the restate field. "1" and unlisted codes succeed, a listed group
 * broadcasts a loginout intent, and "-97" calls getCookIdService, which re-runs the stored login
 * query and then resends the original request. The count field is shared by every request on the
 * instance and caps those refreshes at three in a row.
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

public class LoadDataManager3 extends LoadDataManagerFather {
    /**
     * Single instance handed out by getInstance, created lazily on the first call.
     */
    private static LoadDataManager3 loadDataManager2;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. Only the
     * application context is kept, so the manager does not hold on to an Activity passed in by the
     * caller.
     */
    public static LoadDataManager3 getInstance(Context context) {
        if (loadDataManager2 == null) {
            synchronized (LoadDataManager3.class) {
                if (loadDataManager2 == null) {
                    loadDataManager2 = new LoadDataManager3(context.getApplicationContext());
                }
            }
        }
        return loadDataManager2;
    }

    /**
     * The constructor is public, so a caller can build a separate manager with its own cookID and
     * count; getInstance always returns the shared one.
     */
    public LoadDataManager3(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void callService(final String key, final String url, final String serviceName, final EntityBean bean, final OnRequestCompleteListener onRequestCompleteListener) {
        // Plain calls go out with caching off; only callService2 with isCacheData true passes true
        // to the runnable.
        callService2(key, url, serviceName, bean, false, onRequestCompleteListener);
    }

    public  void callService2(final String key, final String url, final String serviceName, final EntityBean bean,boolean isCacheData, final OnRequestCompleteListener onRequestCompleteListener){
        if (context != null) {
            // The network check runs only when a context is set; with a null context the request
            // goes straight to the pool.
            int isNetActive = IntenetUtil.getNetworkState(context);

            // 0 means no network connection
            if (isNetActive == 0) {
                // With no network, the listener gets onError then onFinished, the same pair an
                // answered request ends with, and no runnable is queued.
                if (onRequestCompleteListener != null) {
                    onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                    onRequestCompleteListener.onFinished(key, serviceName);
                }
                if (showNetNotice) {
                    Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // map stays null when bean is null or its result set has no metadata, and the runnable is
        // then given null.
        Map<String, String> map = null;
        if (bean != null) {
            ResultSetMetaData[] pageMetaData = bean.toResultSet().getMetaData();
            if (pageMetaData != null) {
                map = new HashMap<>();
                // Each column name becomes a form key, and a null value is stored as a null entry.
                // Numbers and booleans become their text, so Integer 5 gives "5" and BigDecimal
                // 1.50 gives "1.50". Any other object is serialized to JSON.
                for (int i = 0; i < pageMetaData.length; i++) {
                    String key2 = pageMetaData[i].getName();
                    Object obj = bean.get(key2);
                    String value = null;
                    if (obj != null) {
                        if (obj instanceof String) {
                            value = obj.toString();
                        } else if (obj instanceof Integer) {
                            value = String.valueOf(obj);
                        } else if (obj instanceof Long) {
                            value = String.valueOf(obj);
                        } else if (obj instanceof Number) {
                            value = String.valueOf(obj);
                        } else if (obj instanceof Boolean) {
                            value = String.valueOf(obj);
                        } else if (obj instanceof BigDecimal) {
                            value = String.valueOf(obj);
                        } else {
                            value = JSONSerializer.getInstance().Serialize(obj);
                        }
                    }
                    map.put(key2, value);
                }
            }
        }
        HttpRunnable httpRunnable=new HttpRunnable();
        httpRunnable.setAppVersion(appVersion);
        httpRunnable.setMap(map);
        httpRunnable.setRequestType(requestType);
        // With url "base" and serviceName "orders", the request goes to "base/orders/query".
        httpRunnable.setUrl(url+ "/" + serviceName + "/query");
        httpRunnable.setCookID(cookID);
        httpRunnable.setLoadCache(isCacheData);
        httpRunnable.setCacheDic(cacheDic);
        httpRunnable.setContext(context);
        httpRunnable.setMobileTimeOut(mobileTimeOut);
        httpRunnable.setWifiTimeOut(wifiTimeOut);
        httpRunnable.setConnectTimeOut(connectTimeOut);
        httpRunnable.setSoTimeOut(soTimeOut);
        httpRunnable.setHandler(handler);
        // The runnable reports a cookie through this listener. Storing it in the shared cookID
        // field means every request built afterwards sends it, including the resend after a
        // refresh.
        httpRunnable.setOnCookIDListener(new OnCookIDListener() {
            @Override
            public void onCookID(final String cookID) {
                LoadDataManager3.this.cookID = cookID;
            }
        });
        httpRunnable.setCallBack(new ObserverCallBack() {

            // Left empty; all reply handling is in the overload below that also receives the
            // runnable.
            @Override
            public void back(final String result, final String path, final HttpResponse httpResponse) {

            }

            @Override
            public void back(final String result, final String path, final HttpResponse httpResponse, Runnable runnable) {
                // The finished runnable is taken out of the pool before any branch runs.
                ThreadPool.remove(runnable);
                // A null or empty body counts as Failure and resets the refresh counter. So does a
                // body that does not deserialize.
                if (result != null && !"".equals(result)) {
                    EntityBean responseBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(result, EntityBean.class);
                    if (responseBean == null) {
                        LoadDataManager3.this.count = 0;
                        if (onRequestCompleteListener != null) {
                            onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                        }
                    } else {
                        // restate decides the outcome. Any code not named below, including a
                        // missing one (null), is passed to onSuccess just like "1".
                        String statusCode = responseBean.getString("restate");
                        // Only consecutive cookie-expired replies count towards the refresh limit.
                        if (!"-97".equals(statusCode)) {
                            LoadDataManager3.this.count = 0;
                        }
                        if ("1".equals(statusCode)) {
                            if (onRequestCompleteListener != null) {
                                onRequestCompleteListener.onSuccess(key, serviceName, responseBean);
                            }
                        } else if ("-93".equals(statusCode)
                                || "-94".equals(statusCode)
                                || "-95".equals(statusCode)
                                || "-96".equals(statusCode)
                                || "-98".equals(statusCode)
                                || "-99".equals(statusCode)) {

                            // setPackage limits the broadcast to receivers in this app, and the
                            // raw reply travels as data. The caller still gets onError afterwards.
                            Intent intent = new Intent("com.quarador.loginout");
                            intent.putExtra("data", result);
                            if (context != null) {
                                intent.putExtra("packageName", context.getPackageName());
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }

                            if (onRequestCompleteListener != null) {
                                onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                            }
                        } else if ("-97".equals(statusCode)) {
                            // Worked count: three "-97" replies in a row each trigger a refresh,
                            // leaving count at 1, 2 and 3. A fourth makes count 4, which
                            // broadcasts loginForCookId with empty data, resets count to 0 and
                            // fails the request.
                            LoadDataManager3.this.count++;
                            if (LoadDataManager3.this.count <= 3) {
                                // fetch a new cookie, then resend the original request
                                getCookIdService(key, url, serviceName, bean, onRequestCompleteListener);
                                // Returning here skips onFinished. The resent request's callback
                                // sends it instead, or getCookIdService's early exit does, so the
                                // listener still sees one onFinished per call.
                                return;
                            } else {
                                Intent intent = new Intent("com.quarador.loginForCookId");
                                intent.putExtra("data", "");
                                if (context != null) {
                                    intent.putExtra("packageName", context.getPackageName());
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                }
                                LoadDataManager3.this.count = 0;
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                                }
                            }
                        } else {
                            LoadDataManager3.this.count = 0;
                            if (onRequestCompleteListener != null) {
                                onRequestCompleteListener.onSuccess(key, serviceName, responseBean);
                            }
                        }
                    }
                } else {
                    LoadDataManager3.this.count = 0;
                    if (onRequestCompleteListener != null) {
                        onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                    }
                }
                if (onRequestCompleteListener != null) {
                    onRequestCompleteListener.onFinished(key, serviceName);
                }
            }
        });
        // Stored under the caller's key. A second request with the same key replaces the first in
        // the map, and cancelRequest then reaches only the newer one.
        if (httpRunnableHashMap != null)
            httpRunnableHashMap.put(key, httpRunnable);
        ThreadPool.execute(httpRunnable);

    }



    /**
     * Runs the login query stored in loginInfoBean to get a fresh cookie, broadcasts its reply,
     * then resends the original request through callService. Without stored login info the request
     * fails at once, and onFinished is sent here because the caller returned without sending it.
     */
    private void getCookIdService(final String key, final String url, final String serviceName, final EntityBean bean, final OnRequestCompleteListener onRequestCompleteListener) {
        if (loginInfoBean == null) {
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
            return;
        }
        // The login parameters sit under "paramBeanKeyName" and are flattened with the same rules
        // as in callService2. If they are absent, map stays null.
        EntityBean paramBean = loginInfoBean.getBean("paramBeanKeyName");
        Map<String, String> map = null;
        ResultSetMetaData[] pageMetaData = null;
        if (paramBean != null) {
            pageMetaData = paramBean.toResultSet().getMetaData();
        }
        if (pageMetaData != null) {
            map = new HashMap<>();
            for (int i = 0; i < pageMetaData.length; i++) {
                String key2 = pageMetaData[i].getName();
                Object obj = paramBean.get(key2);
                String value = null;
                if (obj != null) {
                    if (obj instanceof String) {
                        value = obj.toString();
                    } else if (obj instanceof Integer) {
                        value = String.valueOf(obj);
                    } else if (obj instanceof Long) {
                        value = String.valueOf(obj);
                    } else if (obj instanceof Number) {
                        value = String.valueOf(obj);
                    } else if (obj instanceof Boolean) {
                        value = String.valueOf(obj);
                    } else if (obj instanceof BigDecimal) {
                        value = String.valueOf(obj);
                    } else {
                        value = JSONSerializer.getInstance().Serialize(obj);
                    }
                }
                map.put(key2, value);
            }
        }
        HttpRunnable httpRunnable=new HttpRunnable();
        httpRunnable.setAppVersion(appVersion);
        httpRunnable.setMap(map);
        httpRunnable.setRequestType(requestType);
        // The login target is built from the stored "ipKeyName" and "serviceNameKeyName" values,
        // joined as ip/service/query.
        httpRunnable.setUrl(loginInfoBean.getString("ipKeyName")+"/"+loginInfoBean.getString("serviceNameKeyName")+"/query");
        // This runnable is given only the connect and socket timeouts; no cache, context or
        // per-network timeouts are set.
        httpRunnable.setCookID(cookID);
        httpRunnable.setConnectTimeOut(connectTimeOut);
        httpRunnable.setSoTimeOut(soTimeOut);
        httpRunnable.setHandler(handler);
        httpRunnable.setOnCookIDListener(new OnCookIDListener() {
            @Override
            public void onCookID(final String cookID) {
                LoadDataManager3.this.cookID = cookID;
            }
        });
        httpRunnable.setCallBack(new ObserverCallBack() {

            @Override
            public void back(final String result, final String path, final HttpResponse httpResponse) {

            }

            @Override
            public void back(final String result, final String path, final HttpResponse httpResponse,Runnable runnable) {
                ThreadPool.remove(runnable);
                // Whatever the login query returned is broadcast, even null or an error reply, and
                // the original request is then resent. The listener hears only from the resend.
                Intent intent = new Intent("com.quarador.loginForCookId");
                intent.putExtra("data", result);
                if (context != null) {
                    intent.putExtra("packageName", context.getPackageName());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
                // callService rebuilds the request and reads cookID again, so it picks up any
                // cookie stored by the listener above. The resend always goes with caching off.
                callService(key,url, serviceName, bean,onRequestCompleteListener);
            }
        });
        if (httpRunnableHashMap != null)
            httpRunnableHashMap.put(key, httpRunnable);
        ThreadPool.execute(httpRunnable);
    }

    @Override
    public void cancelRequest(String key) {
        // Null or empty keys are ignored.
        if (key==null || key.isEmpty()) {
            return;
        }

        if (httpRunnableHashMap != null) {

            // Walks the entries until one matches the key, then takes that runnable out of
            // ThreadPool. The map entry itself is left in place.
            Iterator<HashMap.Entry<String, HttpRunnableFather>> iter = httpRunnableHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, HttpRunnableFather> entry = iter.next();
                String key2 = entry.getKey();
                if (key.equals(key2)) {
                    HttpRunnableFather httpRunnable = httpRunnableHashMap.get(key2);
                    ThreadPool.remove(httpRunnable);
                    break;
                }

            }
        }
    }

    @Override
    public String getKey() {
        // Returns a fresh random UUID on each call, so keys taken from here do not repeat between
        // requests.
        return UUID.randomUUID().toString();
    }
}
