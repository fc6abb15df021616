/*
 * Builds request URLs of the form serviceurl/servicename/query and hands them to a MyRunnable run
 * through ThreadPoolUtils, together with the method, parameters, optional headers and callback.
 * GET puts the parameters into the query string, while POST passes the map on unchanged.
 * LoadDataManager.callService compares against the POST and GET codes to pick a path.
 */
package com.quarador.mobile.loaddata;

import android.content.Context;

import java.util.Map;
import java.util.Set;

/**
 * @Description:http异步get和post请求
 */
public class AnsynHttpRequest {

    private static final String TAG = AnsynHttpRequest.class.getSimpleName();

    // 超时时间
    public static final int SO_TIMEOUT = 10000;
    public static final int REQUEST_TIMEOUT = 10000;
    /* GET请求与POST请求 */
    static final int POST = 1;
    static final int GET = 2;

    /**
     * 采用Get方法提交数据
     */
    public static void requestByGet(Context context, String appversion,
                                    String serviceurl, String servicename, Map<String, String> map,
                                    boolean isshowprogress, ObserverCallBack observerCallBack) {
        // A null url or service name skips the request and calls back at once, on the calling
        // thread, with null data and a null response.
        if (serviceurl != null && servicename != null) {
            StringBuffer sb = new StringBuffer(serviceurl);
            sb.append("/" + servicename + "/query");
            if (map != null) {
                Set<String> keySet = map.keySet();
                // i counts entries so the first gets "?" and the last gets no trailing "&". E.g.
                // {a=1, b=2, c=3} in set order yields "/svc/query?a=1&b=2&c=3", a one-entry map
                // yields "?a=1", and an empty map appends nothing.
                int i = 0;
                for (String string : keySet) {
                    if (i == 0) {
                        sb.append("?");
                        sb.append(string + "=" + map.get(string) + (keySet.size() > 1 ? "&" : ""));
                    } else {
                        if (null != keySet && keySet.size() != 0
                                && (keySet.size() - 1) == i) {
                            sb.append(string + "=" + map.get(string));
                        } else {
                            sb.append(string + "=" + map.get(string) + "&");
                        }
                    }
                    i++;
                }
            }
            // The full map is also passed along, beside the URL that already holds it.
            doAsynRequest(context,appversion, GET, observerCallBack, sb.toString(), map,
                    isshowprogress);
        } else {
            if (observerCallBack != null) {
                observerCallBack.back(null, serviceurl, null);
            }
        }

    }

    /**
     * 采用POST方法提交数据
     */
    public static void requestByPost(Context context, String appversion,
                                     String serviceurl, String servicename, Map<String, String> map,
                                     boolean isshowprogress, ObserverCallBack observerCallBack) {
        // Unlike the GET path, a null url or service name is not checked here; Java string
        // concatenation turns it into the text "null".
        doAsynRequest(context,appversion, POST, observerCallBack, serviceurl+"/"+servicename+"/query", map,
                isshowprogress);
    }

    public static void requestByPost(Context context, String appversion,
                                     String serviceurl, String servicename, Map<String, String> map,
                                     Map<String, String> headmap, boolean isshowprogress,
                                     ObserverCallBack observerCallBack) {
        doAsynRequest(context,appversion, POST, observerCallBack, serviceurl+"/"+servicename+"/query", map,
                headmap, isshowprogress);
    }

    /**
     * 开启异步线程访问网络
     *
     * @param context
     * @param method
     * @param callBack
     * @param url
     * @param map
     * @param isShowProgress
     */
    private static void doAsynRequest(final Context context,
                                      String appversion, final int method, ObserverCallBack callBack,
                                      final String url, Map<String, String> map,
                                      final boolean isShowProgress) {
        // This method only submits the MyRunnable; any result reaches the caller through callBack.
        ThreadPoolUtils.execute(new MyRunnable(context,appversion, method, callBack, url,
                map, isShowProgress));
    }

    private static void doAsynRequest(final Context context,
                                      String appversion, final int method, ObserverCallBack callBack,
                                      final String url, Map<String, String> map, Map<String, String> headmap,
                                      final boolean isShowProgress) {
        // Same as the other overload, but the MyRunnable also carries header entries for the
        // request.
        ThreadPoolUtils.execute(new MyRunnable(context,appversion, method, callBack, url,
                map, headmap, isShowProgress));
    }

}
