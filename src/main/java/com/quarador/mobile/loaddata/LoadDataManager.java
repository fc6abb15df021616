/*
 * Sends service calls and manages file downloads for the app through one shared instance.
 * callService flattens an EntityBean into string parameters, adds a token header from the "config"
 * preferences and posts through AnsynHttpRequest. When the answer is empty, it may call the login
 * service held in requsetInfo, broadcast the reply and then repeat the original call, at most
 * three times per service name. Downloads are LoadFileRunnable tasks kept in taskList, matched by
 * URL and run on LoadDataThreadPool. Their saved details live in the SP_NAME preferences under
 * keys of the form userflag + "_mark_" + url.
 */
package com.quarador.mobile.loaddata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.ResultSetMetaData;
import com.quarador.mobile.util.IntenetUtil;
import com.quarador.mobile.util.PreferenceUtils;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class LoadDataManager {

    private static final String TAG = "LoadDataManager111";
    /**
     * Cache keys built from the class name, e.g. "LoadDataManager_APP_VERSION", used with
     * CacheUtils as fallbacks for the in-memory fields.
     */
    private final String APP_VERSION = LoadDataManager.class.getSimpleName()+"_APP_VERSION";
    private final String APP_COOKIE = LoadDataManager.class.getSimpleName()+"_APP_COOKIE";
    private String Cookie = null;
    private String mAppVersion;
    private String mUserId;

    private static LoadDataManager loadDataManager;
    private RequsetInfo requsetInfo = null;
    private Context context=null;
    private String userflag;

    /**
     * Per-service-name count of login-and-retry rounds in callService; the entry is removed when
     * that service returns non-empty data.
     */
    private Map<String,Integer> mRepeatMap = new Hashtable<String,Integer>();

    public static final String SP_NAME = "LoadDownInfo";
    /**
     * Preferences file "config", read here only for the "TOKENKEY" token.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * Public, so an instance can be made apart from the one kept by getInstance; userflag starts
     * as "default".
     */
    public LoadDataManager(Context context) {
        this.context = context;
        this.userflag = "default";
        mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Creates the shared instance on first use from the application context. Returns null if none
     * exists yet and context is null.
     */
    public static LoadDataManager getInstance(Context context) {
        if (loadDataManager == null) {
            synchronized (LoadDataManager.class) {
                if (loadDataManager == null&&context!=null) {
                    loadDataManager = new LoadDataManager(context.getApplicationContext());
                }
            }
        }
        return loadDataManager;
    }

    public void setAppVersion(String appVersion){
        this.mAppVersion = appVersion;
        CacheUtils.setString(context,APP_VERSION,appVersion);
    }

    public String getAppVersion(){
        // Uses the memory value first, else the cached one, else "24" when nothing was cached.
        return TextUtils.isEmpty(mAppVersion)?CacheUtils.getString(context,APP_VERSION,"24"):mAppVersion;
    }

    /**
     * Every known download task, in creation order. Entries stay until delTaskForPath removes
     * them, even after stopTaskForDownPath.
     */
    private List<LoadFileRunnable> taskList = new ArrayList<>();
    public List<LoadFileRunnable> getTaskList(){
        return taskList;
    }

    public String getCookie(){
        // Same fallback order as getAppVersion, but with no default.
        return TextUtils.isEmpty(Cookie)?CacheUtils.getString(context,APP_COOKIE):Cookie;
    }

    public void setCookie(String cookie){
        this.Cookie = cookie;
        CacheUtils.setString(context,APP_COOKIE,cookie);
    }

    /**
     * 传递登录服务service数据
     */
    public void setRequsetInfo(RequsetInfo requsetInfo) {
        this.requsetInfo = requsetInfo;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setUserflag(String userflag){
        this.userflag = userflag;
    }

    /**
     * get或post请求
     *
     * @param type
     * @param url
     * @param servicename
     * @param map
     * @param showProgress
     * @param observerCallBack
     */
    public  void callService(int type, String url, String servicename, Map<String, String> map,
                             boolean showProgress, ObserverCallBack observerCallBack){
        // Only the GET and POST codes do anything; any other type sends no request and never calls
        // observerCallBack.
        if(type ==AnsynHttpRequest.GET){
            AnsynHttpRequest.requestByGet(context,getAppVersion(), url, servicename, map, showProgress,
                    observerCallBack);
        }else if(type == AnsynHttpRequest.POST){
            AnsynHttpRequest.requestByPost(context,getAppVersion(), url, servicename, map, showProgress,
                    observerCallBack);
        }
    }


    public void callService(final String key,
                            final String serviceUrl,
                            final String serviceName,
                            final EntityBean bean,
                            final OnRequestCallListener onRequestCallListener) {

        // With no connected network, a "nonetwork" broadcast is sent and only onFinished is
        // called, with serviceUrl as its second argument rather than serviceName as elsewhere.
        if (!isNetWorkEnable(context)) {
            Intent intent = new Intent("nonetwork");
            context.sendBroadcast(intent);
            if (onRequestCallListener != null) {
                onRequestCallListener.onFinished(key, serviceUrl);
            }
            return;
        }

        // A network state of 0 from IntenetUtil also ends the call, this time with onError and
        // then onFinished.
        if (context != null && IntenetUtil.getNetworkState(context) == 0){
            if (onRequestCallListener != null) {
                onRequestCallListener.onError(key, serviceName, null, false);
                onRequestCallListener.onFinished(key, serviceName);
            }
            return;
        }

        Map<String, String> map = null;
        // Stays false here; nothing below changes it.
        boolean showProgress = false;

        if(bean!=null){

            // One map entry per metadata field; a field whose value is null is still put, with a
            // null value.
            ResultSetMetaData[] metaData = bean.toResultSet().getMetaData();
            if(metaData!=null){
                map = new HashMap<>();

                for(int i=0;i<metaData.length;i++){

                    String fName = metaData[i].getName();

                    String value = null;

                    if(bean.get(fName)!=null){

                        Object object = bean.get(fName);
                        // Strings, numbers and booleans become their text, e.g. Integer 5 gives
                        // "5" and Boolean true gives "true"; anything else is JSON-serialized.
                        // Integer, Long and BigDecimal are all Numbers, so their branches give the
                        // same result as the Number one.
                        value = object instanceof String
                                ?object.toString()
                                :object instanceof Integer
                                ?String.valueOf(object)
                                :object instanceof Long
                                ?String.valueOf(object)
                                :object instanceof Number
                                ?String.valueOf(object)
                                :object instanceof Boolean
                                ?String.valueOf(object)
                                :(object instanceof BigDecimal)
                                ?String.valueOf(object)
                                :JSONSerializer.getInstance().Serialize(object);

                    }

                    map.put(fName,value);

                }

            }

        }

        Map<String,String> headmap = null;

        // The header map stays null when no token is stored, so the request goes without a token
        // header.
        String token = mSharedPreferences.getString("TOKENKEY","");

        if(!TextUtils.isEmpty(token)){
            headmap = new HashMap<>();
            headmap.put("token",token);
        }

        AnsynHttpRequest.requestByPost(context, getAppVersion(), serviceUrl, serviceName, map, headmap, showProgress, new ObserverCallBack() {
            @Override
            public void back(String data, String url, HttpResponse httpResponse) {

                // With no listener the response is ignored entirely, including the retry logic.
                if (onRequestCallListener != null) {
                    if (data == null || "".equals(data)) {

                        // When requsetInfo was never set on this instance, it is restored from the
                        // JSON cached under "cookieBean", and mAppVersion from "AppVersion".
                        if(null==requsetInfo){

                            String beanJson = CacheUtils.getString(context,"cookieBean");

                            requsetInfo = (RequsetInfo) JSONSerializer.getInstance().DeSerialize(beanJson,RequsetInfo.class);

                            mAppVersion = CacheUtils.getString(context,"AppVersion");



                        }

                        int repeatCount = 0;
                        if(mRepeatMap.containsKey(serviceName)){
                            repeatCount = mRepeatMap.get(serviceName);
                        }


                        // A retry needs login details, an HTTP response and fewer than three
                        // rounds for this service. Trace: each empty answer raises the count
                        // 0→1→2→3, and the fourth empty answer finds 3, skips this block and
                        // reports onError.
                        if (requsetInfo != null && httpResponse!= null &&  repeatCount < 3 ) {

                            // Logs the empty answer on a background thread before the status
                            // check; the count rises even if the status below is not 200.
                            uploadDailyRecord(serviceName);

                            mRepeatMap.put(serviceName,++repeatCount);

                            int statusCode = httpResponse.getStatusLine().getStatusCode();

                            // Only a 200 status leads to a login and a repeat. The return skips
                            // onError and onFinished here, because getCookIdService or the
                            // repeated call reports them.
                            if(statusCode == HttpStatus.SC_OK) {
                                getCookIdService(key, serviceUrl, serviceName, bean, onRequestCallListener);
                                return;
                            }



                        }

                        // Reached when the retry conditions fail or the status is not 200;
                        // onFinished follows below.
                        onRequestCallListener.onError(key, serviceName, null, false);
                    }else {

                        // A non-empty answer clears the retry count, so the service gets three
                        // fresh rounds next time.
                        if(mRepeatMap.containsKey(serviceName)){
                            mRepeatMap.remove(serviceName);
                        }

                        onRequestCallListener.onSuccess(key, serviceName, data);
                    }

                    onRequestCallListener.onFinished(key, serviceName);
                }

            }

            // The four-argument callback is left empty, so any result delivered through it is
            // dropped.
            @Override
            public void back(String data, String url, HttpResponse httpResponse, Runnable runnable) {

            }
        });

    }

    /**
     * Calls the login service from requsetInfo, with parameters flattened from requsetInfo's bean
     * as in callService, and repeats the original call on a non-empty reply. It is only reached
     * when requsetInfo is non-null.
     */
    private void getCookIdService(final String key,
                                  final String serviceUrl,
                                  final String serviceName,
                                  final EntityBean bean,
                                  final OnRequestCallListener onRequestCallListener){

        Map<String, String> map = null;
        boolean showProgress = false;

        // The caller's bean must be non-null for login parameters to be built, though its own
        // fields are not used; otherwise the map stays null.
        if(bean!=null&&requsetInfo!=null){

            ResultSetMetaData[] metaData = requsetInfo.getBean().toResultSet().getMetaData();
            if(metaData!=null){
                map = new HashMap<>();

                for(int i=0;i<metaData.length;i++){

                    String fName = metaData[i].getName();

                    String value = null;

                    if(requsetInfo.getBean().get(fName)!=null){

                        Object object = requsetInfo.getBean().get(fName);
                        value = object instanceof String
                                ?object.toString()
                                :object instanceof Integer
                                ?String.valueOf(object)
                                :object instanceof Long
                                ?String.valueOf(object)
                                :object instanceof Number
                                ?String.valueOf(object)
                                :object instanceof Boolean
                                ?String.valueOf(object)
                                :(object instanceof BigDecimal)
                                ?String.valueOf(object)
                                :JSONSerializer.getInstance().Serialize(object);

                    }

                    map.put(fName,value);

                }

            }

        }

        // No header map is passed here, so the login request carries no token.
        AnsynHttpRequest.requestByPost(context,getAppVersion(), requsetInfo.getServiceUrl(), requsetInfo.getServiceName(), map, showProgress,
                new ObserverCallBack() {
                    @Override
                    public void back(String data, String url, HttpResponse httpResponse) {

                        // Broadcast on every login reply, empty or not, restricted to this app's
                        // package, with the raw reply under "data".
                        Intent intent = new Intent("com.quarador.loginForCookId");
                        intent.putExtra("data",data);
                        if(context!=null){
                            intent.setPackage(context.getPackageName());
                        }
                        if(context!=null){
                            context.sendBroadcast(intent);
                        }

                        if(data!=null&&!"".equals(data)){
                            // Re-enters callService with the original arguments; the count in
                            // mRepeatMap bounds how often this loop can repeat.
                            callService(key, serviceUrl, serviceName, bean, onRequestCallListener);
                        }else {
                            if (onRequestCallListener != null) {
                                onRequestCallListener.onError(key, serviceName, null, false);
                                onRequestCallListener.onFinished(key, serviceName);
                            }
                        }

                    }

                    @Override
                    public void back(String data, String url, HttpResponse httpResponse, Runnable runnable) {

                    }
                });

    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * network list is missing.
     */
    public boolean isNetWorkEnable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] nis = connectivity.getAllNetworkInfo();
            if (nis != null) {
                for (int i = 0; i < nis.length; i++) {
                    //只有连上才会返回真
                    if (nis[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * 下载文件
     *
     * @param url
     * @param localpath
     * @param listener
     */
    public LoadFileRunnable downLoadFile(String url, String localpath, final OnDownLoadFileListener listener) {

        // A null or empty url or path gives null and starts nothing.
        if (url == null || "".equals(url) || localpath == null || "".equals(localpath)) {
            return null;
        }

        LoadFileRunnable loadFileRunnable = null;

        if (taskList != null) {
            for (int i = 0; i < taskList.size(); i++) {
                LoadFileRunnable temp = taskList.get(i);
                if (temp != null) {
                    // Both sides share the same userflag prefix, so this matches on url alone; the
                    // first match wins.
                    if ((userflag + "_mark_" + url).equals(userflag + "_mark_" + temp.getUrl())) {
                        loadFileRunnable = temp;
                        // The newest listener replaces the earlier one on the existing task.
                        loadFileRunnable.setOnDownLoadFileListener(listener);
                        // An already running task is returned without being submitted again, so
                        // one URL is not downloaded twice at once.
                        if (loadFileRunnable.getNowDownLoad()) {
                            return loadFileRunnable;
                        }
                        // A paused task is marked running and submitted again below; it keeps its
                        // original local path, and the new path argument is unused.
                        loadFileRunnable.setNowDownLoad(true);
                        break;
                    }
                }
            }
        }

        if (loadFileRunnable == null) {
            // A new task gets the current userflag and the given path as its catch path, and joins
            // taskList before it runs.
            loadFileRunnable = new LoadFileRunnable(context, url, localpath, listener);

            loadFileRunnable.setNowDownLoad(true);
            loadFileRunnable.setUserflag(userflag);
            loadFileRunnable.setCatchPath(localpath);

            if (taskList != null) {
                taskList.add(loadFileRunnable);
            }
        }

        // Reached both for new tasks and for resumed paused ones.
        LoadDataThreadPool.execute(loadFileRunnable);

        return loadFileRunnable;
    }


    /**
     * 删除任务(同时删除下载文件，如果文件存在的话)
     *
     * @param url      任务下载地址(即跟路劲)
     * @param listener
     */
    public void delTaskForPath(String url, final OnStopTaskListener listener) {
        // A null url reports failure with a null task at once.
        if (taskList == null || url == null) {
            if (listener != null) {
                listener.onStopTask(null, false);
            }
            return;
        }


        final String tempStr = userflag + "_mark_" + url;
        LoadFileRunnable task = null;

        // task is reset to null after each non-matching entry, so after the loop it holds the
        // match or null.
        for (int i = 0; i < taskList.size(); i++) {
            task = taskList.get(i);
            if (task != null) {
                if (tempStr.equals(userflag + "_mark_" + task.getUrl())) {
                    break;
                }
            }
            task = null;
        }


        //任务不存在缓存里(之该已删除掉)
        if (task == null) {
            // Not in the list: the saved record and file are still deleted, and the listener gets
            // a null task.
            delFile(tempStr, task, listener);
            return;
        }

        // A running task is stopped first. Removal from the pool and the list, and file deletion,
        // happen only in its stop callback.
        if (task.getNowDownLoad()) {//当前执行
            PrintLog.d(TAG, "AAAA");
            final LoadFileRunnable loadFileRunnable = task;
            loadFileRunnable.stopTask(false, new OnStopTaskListener() {

                @Override
                public void onStopTask(LoadFileRunnable task, boolean isOk) {
                    PrintLog.d(TAG, "BBB:" + isOk);
                    LoadDataThreadPool.remove(task);
                    taskList.remove(task);
                    delFile(tempStr, task, listener);
                }
            });
        } else {
            // A paused task is removed and its file deleted at once.
            LoadDataThreadPool.remove(task);
            taskList.remove(task);
            delFile(tempStr, task, listener);
        }
    }

    /**
     * 删除文件方法
     */
    private void delFile(String tempStr, LoadFileRunnable task, OnStopTaskListener listener) {
        // The task record saved under tempStr is JSON; without one the listener gets false and
        // nothing is deleted.
        String str = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, tempStr, null);
        EntityBean item = (EntityBean) JSONSerializer.getInstance().DeSerialize(str, EntityBean.class);
        if (item == null) {
            if (listener != null) {
                listener.onStopTask(task, false);
            }
            return;
        }
        String localpath = item.getString("localpath", null);

        // A missing path or a missing file counts as success; only a failed delete stops here,
        // leaving the saved record in place.
        if (localpath != null) {
            File file = new File(localpath);
            if (file.exists()) {
                boolean isOk = file.delete();
                //删除文件失败
                if (!isOk) {
                    if (listener != null) {
                        listener.onStopTask(task, isOk);
                    }
                    return;
                }
            }
        }
        // Clears the record by writing null under the key.
        PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, tempStr, null);

        //删除文件成功，或者文件不存在
        if (listener != null) {
            listener.onStopTask(task, true);
        }
    }

    /**
     * 停止当前下载的任务
     *
     * @param url
     * @return
     */
    public boolean stopTaskForDownPath(String url) {
        // Only clears the running flag of the first matching task. The task stays in taskList, so
        // a later downLoadFile call submits it again.
        if (url == null || "".equals(url)) {
            return false;
        }
        if (taskList == null) {
            return false;
        }

        for (int i = 0; i < taskList.size(); i++) {
            LoadFileRunnable temp = taskList.get(i);
            if (temp != null) {
                String str = userflag + "_mark_" + url;
                if (str.equals(userflag + "_mark_" + temp.getUrl())) {
                    temp.setNowDownLoad(false);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取一条任务的下载任务缓存
     *
     * @return null:没有任务  否则有任务
     */
    public EntityBean getDownInfoForDownPath(String url) {

        String tempStr = userflag + "_mark_" + url;
        // Reads the saved record for url under the current userflag; the result is null when none
        // is stored.
        String str = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, tempStr, null);

        // Logs the raw stored text, shown as "null" when absent.
        Log.e("==========>value", "" + str);
        EntityBean item = (EntityBean) JSONSerializer.getInstance().DeSerialize(str, EntityBean.class);

        return item;
    }


    /**
     * 判断某个任务是否在下载
     *
     * @param url
     * @return true:下载  false:暂停
     */
    public boolean isDownLoadForDownPath(String url) {
        // Uses the same first-match rule as downLoadFile; an unknown url counts as not
        // downloading.
        if (url == null || "".equals(url)) {
            return false;
        }
        if (taskList == null) {
            return false;
        }

        for (int i = 0; i < taskList.size(); i++) {
            LoadFileRunnable temp = taskList.get(i);
            if (temp != null) {
                String str = userflag + "_mark_" + url;
                if (str.equals(userflag + "_mark_" + temp.getUrl())) {
                    return temp.getNowDownLoad();
                }
            }
        }
        return false;
    }

    /**
     * 程序退出
     */
    public void onDestory() {

        // Clears every task's running flag, then drops the shared instance, so the next
        // getInstance call builds a new one with an empty task list.
        if (taskList != null) {
            for (int i = 0; i < taskList.size(); i++) {
                LoadFileRunnable temp = taskList.get(i);
                if (temp != null) {
                    temp.setNowDownLoad(false);
                }
            }
        }

        loadDataManager = null;
    }

    /**
     * Sends one log record per call on a new thread; exceptions are caught and dropped, so the
     * caller never sees them.
     */
    private void uploadDailyRecord(final String serviceName) {

        new Thread() {
            @Override
            public void run() {

                try {
                    URL url = new URL("http://203.0.113.10:8042/BBT/restservices/bbapp/bbt_setapplogs/query");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(10000);
                    // 要上传的参数
                    EntityBean bean = new EntityBean();
                    bean.set("comfrom","android");
                    bean.set("logs",mUserId);
                    bean.set("serviceName",serviceName);
                    // The form body is "bean=" followed by the URL-encoded JSON of the source,
                    // user id and service name. logs holds mUserId, which is null until setmUserId
                    // is called.
                    String data = "bean=" + URLEncoder.encode(JSONSerializer.getInstance().Serialize(bean), "UTF-8");
                    con.setRequestProperty("Connection", "keep-alive");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The length is taken from the same default-charset bytes that are written
                    // below, so the header and the body agree.
                    con.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                    con.setDoOutput(true); // 发送POST请求必须设置允许输出
                    con.setDoInput(true); // 发送POST请求必须设置允许输入
                    OutputStream outputStream = con.getOutputStream();
                    outputStream.write(data.getBytes());
                    outputStream.flush();
                    // Reading the response code completes the exchange; the body is not read.
                    con.getResponseCode();
                    con.disconnect();
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * In this class, onError receives the key first and the service name second. onFinished gets
     * the key and usually the service name, and data in onSuccess is the raw response string.
     */
    public interface OnRequestCallListener {
        //网络请求结束(成功或失败)
        void onFinished(String messsagetype, String url);
        //网络请求失败
        void onError(String url, String data, Throwable ex, boolean isOnCallback);
        //网络请求成功
        void onSuccess(String messsagetype, String url, Object data);
    }

}
