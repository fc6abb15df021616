/*
 * Bridges Weex JavaScript pages to native Android features: toasts and logs, photo and camera
 * capture, dialing and SMS, service requests with an optional loading dialog, page-stack
 * navigation, screen measurements, cache handling, SM4 decryption and device details. Camera, call
 * and SMS methods cast the context of mWXSDKInstance to QuaradorWeexActivity and run only after
 * its requestPermission reports approval. Results go back to JavaScript through JSCallback, or as
 * return values from the height getters. Navigation methods read and shrink the static
 * WeexStack.STACK list, finishing each activity they remove. The dialog and SM4 helper live in
 * fields and are created lazily.
 */
package com.solmera.app.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.checkVersion.UpdataAPK2;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerForWeex;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.mobile.util.StringUtils;
import com.squareup.okhttp.MediaType;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.OnResultListener;
import com.solmera.app.OnWeexCallBackListener;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.initweexdelegate.WeexStack;
import com.solmera.app.sm4Util.SM4Utils;
import com.solmera.app.ui.QuaradorWeexDialog;
import com.solmera.app.util.DataCleanManager;
import com.solmera.app.util.SendGlobalMessageUtil;
import com.solmera.app.util.StatusBarUtil;
import com.solmera.app.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class UtilModule extends WXModule {

    /**
     * Parsed once as an OkHttp media type for JSON request bodies in UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on the first sm4DecryptString call and reused afterwards by the same module
     * instance.
     */
    private SM4Utils sm4;
    /**
     * Loading dialog shared by both request methods; it is built on the first showDialog call and
     * reused, so overlapping requests show and dismiss the same instance.
     */
    private QuaradorWeexDialog quaradorWeexDialog;

    @JSMethod(uiThread = true)
    public void showToast(String msg) {
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void log(String tag, String msg) {
        // Appending an empty string turns a null tag or message into the text "null" instead of
        // passing null to Log.d.
        Log.d(tag + "", msg + "");
    }

    /**
     * Same flow as photo but passes mode 1 instead of 0 to QuaradorWeexActivity.photo; it does
     * nothing unless the context is a QuaradorWeexActivity.
     */
    @JSMethod(uiThread = true)
    public void photo1(JSCallback callBack) {
        if (!(mWXSDKInstance.getContext() instanceof QuaradorWeexActivity)) {
            return;
        }
        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            String[] permissions = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    // Runs only after both camera and storage permissions are granted, and only
                    // the imageData entry of the result is handed to JavaScript.
                    activity.photo(1, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> result) {
                            if (result != null && callBack != null) {
                                callBack.invoke(result.get("imageData"));
                            }
                        }
                    });
                }
            });
        }

    }

    @JSMethod(uiThread = true)
    public void photo(JSCallback callBack) {
        if (!(mWXSDKInstance.getContext() instanceof QuaradorWeexActivity)) {
            return;
        }
        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            String[] permissions = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    activity.photo(0, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> result) {
                            if (result != null && callBack != null) {
                                callBack.invoke(result.get("imageData"));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The four takeCamera variants differ only in the (cameraType, photoReturnType) pair they pass
     * on: takeCamera1 uses (0, 1), takeCamera (0, 0), takeCamera2 (1, 0) and takeCamera3 (1, 1).
     */
    @JSMethod(uiThread = true)
    public void takeCamera1(String authoritiesName, JSCallback callBack) {
        takeCameraCommon(0, 1, authoritiesName, callBack);
    }

    @JSMethod(uiThread = true)
    public void takeCamera(String authoritiesName, JSCallback callBack) {
        takeCameraCommon(0, 0, authoritiesName, callBack);
    }

    @JSMethod(uiThread = true)
    public void takeCamera2(String authoritiesName, JSCallback callBack) {
        takeCameraCommon(1, 0, authoritiesName, callBack);
    }

    @JSMethod(uiThread = true)
    public void takeCamera3(String authoritiesName, JSCallback callBack) {
        takeCameraCommon(1, 1, authoritiesName, callBack);
    }

    /**
     * Shared body of the takeCamera methods. It returns silently unless the context is a
     * QuaradorWeexActivity, asks for camera and storage permission, then starts capture with the
     * given types and file-provider authority and passes the imageData value back through the
     * callback.
     */
    private void takeCameraCommon(final int cameraType, final int photoReturnType, final String authoritiesName, final JSCallback callBack) {
        if (!(mWXSDKInstance.getContext() instanceof QuaradorWeexActivity)) {
            return;
        }
        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            String[] permissions = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    activity.takeCamera(cameraType, photoReturnType, authoritiesName, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> result) {
                            if (result != null && callBack != null) {
                                callBack.invoke(result.get("imageData"));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the dialer prefilled with the number once CALL_PHONE permission is granted;
     * ACTION_DIAL shows the number rather than placing the call.
     */
    @JSMethod(uiThread = true)
    public void call(final String number) {
        String[] permissions = new String[]{
                android.Manifest.permission.CALL_PHONE
        };
        if (!(mWXSDKInstance.getContext() instanceof QuaradorWeexActivity)) {
            return;
        }
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    // resolveActivity returns null when no installed app handles the intent; in
                    // that case nothing is started, which avoids ActivityNotFoundException.
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Opens an SMS composer addressed to number, with msgBody prefilled through the sms_body
     * extra, once SEND_SMS permission is granted; this code does not send the message itself.
     */
    @JSMethod(uiThread = true)
    public void sendMsg(final String number, final String msgBody) {
        String[] permissions = new String[]{
                android.Manifest.permission.SEND_SMS
        };
        if (!(mWXSDKInstance.getContext() instanceof QuaradorWeexActivity)) {
            return;
        }
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + number));
                    intent.putExtra("sms_body", msgBody);
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Finishes the hosting activity and then ends the whole process with System.exit, so no later
     * app code runs.
     */
    @JSMethod(uiThread = true)
    public void stopApp() {
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        activity.finish();
        System.exit(0);
    }

    @JSMethod(uiThread = true)
    public void getStatusHeight(JSCallback callback) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and the
        // callback then receives 0.
        int resourceId = mWXSDKInstance.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mWXSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        if (callback != null) {
            callback.invoke(statusBarHeight);
        }
    }

    /**
     * 请求接口
     * @param showDialog 是否显示dialog
     * @param url url
     * @param serviceName 服务名称
     * @param params 服务参数
     * @param callBack 接口的回调，返回请求网络的结果
     */
    @JSMethod(uiThread = true)
    public void okhttpWithDialog(final int showDialog, String url, String serviceName, String params, final JSCallback callBack) {
        // Returns without invoking the callback when url or serviceName is null or empty, whereas
        // the file variant reports null in that case.
        if (url == null || url.isEmpty() || serviceName == null || serviceName.isEmpty()) {
            return;
        }

        // Only the value 1 shows the loading dialog, and onFinished dismisses it under the same
        // check.
        if (showDialog == 1) {
            showDialog();
        }
        LoadDataManagerForWeex.getInstance().callService(null, url, serviceName, params, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String pXMlStr, String dataSetStr, Object requestParam) {
                if (callBack != null) {
                    // On success JavaScript receives the requestParam object reported by the
                    // loader, and on error it receives null. Both outcomes are also recorded
                    // through Util.save2DebugDB with the same url, service and params.
                    callBack.invoke(requestParam);
                }
                Util.save2DebugDB(mWXSDKInstance.getContext(), url, serviceName, params, requestParam);
            }

            @Override
            public void onError(String pXMlStr, String dataSetStr, LoadDataManagerFather.ResultType errorType) {
                if (callBack != null) {
                    callBack.invoke(null);
                }
                Util.save2DebugDB(mWXSDKInstance.getContext(), url, serviceName, params, null);
            }

            @Override
            public void onFinished(String pXMlStr, String dataSetStr) {
                if (showDialog == 1) {
                    dismissDialog();
                }
            }
        });

    }

    @JSMethod(uiThread = true)
    public void okhttp(String url, String serviceName, String params, final JSCallback callBack) {
        // Same as okhttpWithDialog with showDialog 0, so no dialog appears.
        okhttpWithDialog(0, url, serviceName, params, callBack);

    }

    /**
     * 请求服务并上传文件
     * @param showDialog 是否显示dialog
     * @param url url
     * @param serviceName 服务名称
     * @param params 服务参数
     * @param fileFieldName 文件数据的字段名
     * @param fileName 上传的文件名称
     * @param filePath 文件的本地路径
     * @param callBack 接口的回调，返回请求网络的结果
     */
    @JSMethod(uiThread = true)
    public void okhttpWithFileWithDialog(final int showDialog, String url, String serviceName, String params, String fileFieldName, String fileName, final String filePath, final JSCallback callBack) {
        // Each failed precondition (a missing url or serviceName, an empty filePath, or a path
        // with no existing file) invokes the callback with null and returns before any dialog is
        // shown.
        if (url == null || url.isEmpty() || serviceName == null || serviceName.isEmpty()) {
            if (callBack != null) {
                callBack.invoke(null);
            }
            return;
        }

        if (filePath == null || filePath.isEmpty()) {
            if (callBack != null) {
                callBack.invoke(null);
            }
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            if (callBack != null) {
                callBack.invoke(null);
            }
            return;
        }
        if (showDialog == 1) {
            showDialog();
        }


        // The file is attached under fileFieldName with fileName as its upload name; the callbacks
        // and dialog handling match okhttpWithDialog.
        LoadDataManagerForWeex.getInstance().callService3(null, url, serviceName, params, false, fileFieldName, file, fileName, null, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String pXMlStr, String dataSetStr, Object requestParam) {
                if (callBack != null) {
                    callBack.invoke(requestParam);
                }
                Util.save2DebugDB(mWXSDKInstance.getContext(), url, serviceName, params, requestParam);
            }

            @Override
            public void onError(String pXMlStr, String dataSetStr, LoadDataManagerFather.ResultType errorType) {
                if (callBack != null) {
                    callBack.invoke(null);
                }
                Util.save2DebugDB(mWXSDKInstance.getContext(), url, serviceName, params, null);
            }

            @Override
            public void onFinished(String pXMlStr, String dataSetStr) {
                if (showDialog == 1) {
                    dismissDialog();
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void okhttpWithFile(String url, String serviceName, String params, String fileFieldName, String fileName, final String filePath, final JSCallback callBack) {
        // Same as okhttpWithFileWithDialog with showDialog 0.
        okhttpWithFileWithDialog(0, url, serviceName, params, fileFieldName, fileName, filePath, callBack);

    }

    @JSMethod(uiThread = true)
    public void getInstanceId(JSCallback callback) {
        if (callback != null) {
            JSONObject tParams = new JSONObject();
            tParams.put("id", mWXSDKInstance.getInstanceId());
            callback.invoke(tParams);
        }
    }
    @JSMethod(uiThread = true)
    public void sendGlobalMessage(String eventName, String params){
        // Does nothing while no page is on WeexStack.STACK. Otherwise each top-level key of the
        // params JSON is copied into a plain map, so {"a":1,"b":{...}} yields a mapped to 1 and b
        // to its nested JSON object unchanged; null params send an empty map.
        if (WeexStack.STACK != null && WeexStack.STACK.size() > 0){
            Map<String, Object> tParams = new HashMap<>();
            if (params != null) {
                JSONObject jsonObject = JSON.parseObject(params);
                if (jsonObject != null) {

                    Set<String> keys = jsonObject.keySet();
                    if (keys != null) {
                        Iterator iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            String next = (String) iterator.next();
                            tParams.put(next, jsonObject.get(next));
                        }
                    }
                }
            }

            SendGlobalMessageUtil.sendGlobalMessage(eventName, tParams);
        }
    }

    @JSMethod(uiThread = true)
    public void checkAppVersion(JSCallback callback) {
        // Builds the update checker from values stored in preferences. The callback fires only on
        // the no-new-version path, with a fixed message; other outcomes are left to UpdataAPK2.
        UpdataAPK2 updateAPK = new UpdataAPK2(mWXSDKInstance.getContext());
        updateAPK.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
            @Override
            public void onNoNewVersion() {
                if (callback != null) {
                    callback.invoke("您已是最新版本");
                }
            }
        });

        updateAPK.setBaseurl(PrefUtils.getString(mWXSDKInstance.getContext(), "appBaseURLKey", null));
        updateAPK.setCurrentVersion(PrefUtils.getInt(mWXSDKInstance.getContext(), "appCurrentVersionKey", 0));
        updateAPK.setMark(0);
        updateAPK.setMethodName(PrefUtils.getString(mWXSDKInstance.getContext(), "appMethodNameKey", null));
        updateAPK.setParameterName(PrefUtils.getString(mWXSDKInstance.getContext(), "appParameterNameKey", null));
        updateAPK.setAppName(PrefUtils.getString(mWXSDKInstance.getContext(), "nameKey", null));
        String authoritiesName = PrefUtils.getString(mWXSDKInstance.getContext(), "authoritiesNameKey", null);
        // The file-provider authority falls back to the stored authoritiesNameKey value when
        // weexFileProviderNameKey is absent.
        updateAPK.setProviderAuthority(PrefUtils.getString(mWXSDKInstance.getContext(), "weexFileProviderNameKey", authoritiesName));
        updateAPK.checkVersion();
    }

    /**
     * 页面栈中弹出指定数量的页面
     * @param num 返上几个页面，参数为1，表示返回到上一个页面
     */
    @JSMethod(uiThread = true)
    public void popWithNum(int num) {
        // Non-positive counts and counts larger than the stack size are ignored, so nothing is
        // finished partway. Each pass finishes and removes the current first entry; num 2 on a
        // four-entry stack leaves the original third and fourth entries.
        if (num <= 0) {
            return;
        }
        List<QuaradorWeexFatherActivity> stack = WeexStack.STACK;
        if (stack == null || stack.size() <= 0) {
            return;
        }
        if (stack.size() < num) {
            return;
        }
        for (int i = 0; i < num; i++) {
            Activity activity = stack.get(0);
            if (activity != null) {
                activity.finish();
                stack.remove(activity);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void popWithNum2(final int num, JSCallback callback) {
        // Like popWithNum but keeps entry 0 and removes from index 1, so it needs at least num + 1
        // entries. With four entries and num 2, indexes 1 and 2 are finished and the callback gets
        // result "1"; any failed check yields "0" with nothing removed.
        boolean popSuccess = true;
        Map<String, String> result = new HashMap<>();

        if (num <= 0) {
            popSuccess = false;
        }
        List<QuaradorWeexFatherActivity> stack = WeexStack.STACK;
        if (stack == null || stack.size() <= 1) {
            popSuccess = false;
        }
        if (stack != null && stack.size() < num + 1) {
            popSuccess = false;
        }

        if (popSuccess) {
            for (int i = 0; i < num; i++) {
                // Index 1 is read again on every pass because each removal shifts the later
                // entries down.
                Activity activity = stack.get(1);
                if (activity != null) {
                    activity.finish();
                    stack.remove(activity);
                }
            }
            result.put("result", "1");
            if (callback != null) {
                callback.invoke(result);
            }

        } else {
            result.put("result", "0");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    /**
     * 根据实例id 关闭包含该实例id的页面
     */
    @JSMethod(uiThread = true)
    public void popWithInstanceId(String instanceId) {
        // Searches from the end of the stack, so if several pages share the id, only the last one
        // is finished and removed; an unknown id leaves the stack alone.
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }
        if (WeexStack.STACK == null || WeexStack.STACK.size() <= 0) {
            return;
        }
        int index = -1;
        for (int i = WeexStack.STACK.size() - 1; i >= 0; i--) {
            QuaradorWeexFatherActivity fatherActivity = WeexStack.STACK.get(i);
            if (fatherActivity != null && fatherActivity.mWXSDKInstance != null && instanceId.equals(fatherActivity.mWXSDKInstance.getInstanceId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        } else {
            QuaradorWeexFatherActivity fatherActivity = WeexStack.STACK.get(index);
            fatherActivity.finish();
            WeexStack.STACK.remove(fatherActivity);
        }

    }

    /**
     * 根据实例id 关闭当前页面至包含实例id的page
     */
    @JSMethod(uiThread = true)
    public void pushToActivityByInstanceId(String instanceId) {
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }
        if (WeexStack.STACK == null || WeexStack.STACK.size() <= 0) {
            return;
        }
        int index = -1;
        for (int i = WeexStack.STACK.size() - 1; i >= 0; i--) {
            QuaradorWeexFatherActivity fatherActivity = WeexStack.STACK.get(i);
            if (fatherActivity != null && fatherActivity.mWXSDKInstance != null && instanceId.equals(fatherActivity.mWXSDKInstance.getInstanceId())) {
                index = i;
                break;
            }
        }
        // An index of 0 means the match is already first, and -1 means no match, so both return.
        // Otherwise the first entry is removed index times; with five entries and a match at index
        // 3, three pages are finished and the match becomes first.
        if (index <= 0) {
            return;
        }
        for (int i = 0; i < index; i++) {
            Activity activity = WeexStack.STACK.get(0);
            if (activity != null) {
                WeexStack.STACK.remove(activity);
                activity.finish();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void startScan(final JSCallback callBack) {

        // Hands the JavaScript callback directly to the activity; the cast assumes the context is
        // a QuaradorWeexActivity.
        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.startScan(callBack);
        }
    }

    @JSMethod(uiThread = true)
    public void refreshWeex() {
        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.refreshWeex();
        }
    }

    @JSMethod(uiThread = true)
    public void registerCallBack(final JSCallback callBack) {

        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            // invokeAndKeepAlive keeps the JavaScript callback usable, so it fires with an empty
            // string on every onCallBack until another registration replaces the listener or
            // unRegisterCallBack clears it.
            activity.setOnWeexCallBackListener(new OnWeexCallBackListener() {
                @Override
                public void onCallBack() {
                    if (callBack != null) {
                        callBack.invokeAndKeepAlive("");
                    }
                }
            });
        }
    }

    @JSMethod(uiThread = true)
    public void unRegisterCallBack() {

        final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.setOnWeexCallBackListener(null);
        }
    }

    private void showDialog() {
        // Without a context the dialog cannot be built, so nothing is shown.
        if (mWXSDKInstance.getContext() == null) {
            return;
        }
        if (quaradorWeexDialog == null) {
            quaradorWeexDialog = new QuaradorWeexDialog(mWXSDKInstance.getContext(), R.style.WeexCustomDialog);
        }
        quaradorWeexDialog.show();
    }

    private void dismissDialog() {
        if (quaradorWeexDialog != null) {
            quaradorWeexDialog.dismiss();
        }
    }
    /**
     * Runs off the UI thread and returns the height synchronously rather than through a callback.
     */
    @JSMethod(uiThread = false)
    public int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(mWXSDKInstance.getContext());
    }
    private int getDaoHangHeight(Context context) {
        int result = 0;
        // getIdentifier yields a resource id, so this branch depends on the
        // config_showNavigationBar resource existing rather than on its boolean value; when the
        // resource is missing, the height stays 0.
        int flag = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (flag != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取页面高度
     */
    @JSMethod(uiThread = false)
    public int getPageHeight() {
        int height = 0;
        try {
            // Display.getSize reports the area available to the app, which can exclude system
            // bars. Any failure, such as a context that is not an Activity, is printed and 0 is
            // returned.
            Activity activity = (Activity) mWXSDKInstance.getContext();
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            height = outPoint.y;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    @JSMethod(uiThread = false)
    public void getCacheSize(JSCallback callback) {
        try {
            // Passes the total from DataCleanManager; if an exception is raised, it is printed and
            // the callback is not invoked.
            callback.invoke(DataCleanManager.getTotalCacheSize(mWXSDKInstance.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void clearCache(JSCallback callback) {
        try {
            // Clears first and then measures again, so the callback receives the size left after
            // clearing.
            DataCleanManager.clearAllCache(mWXSDKInstance.getContext());
            callback.invoke(DataCleanManager.getTotalCacheSize(mWXSDKInstance.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public int getFullScreenHeight() {
        int contentHeight = 0;
        if (mWXSDKInstance != null) {
            contentHeight = getFullScreenHeight(mWXSDKInstance.getContext());
            // Falls back to the default display height when the helper returns 0.
            if (contentHeight == 0) {
                contentHeight = ((WindowManager)mWXSDKInstance.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            }
        }
        return contentHeight;
    }
    private int getFullScreenHeight(Context context) {
        int contentHeight = 0;
        if (context != null) {
            // From API 17, getRealSize gives the full physical height including system
            // decorations; older versions, or a missing window manager or display, fall back to
            // DisplayMetrics.heightPixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null && windowManager.getDefaultDisplay() != null) {
                    Point point = new Point();
                    windowManager.getDefaultDisplay().getRealSize(point);
                    return point.y;
                }
            }

            contentHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return contentHeight;
    }
    private String getUUID() {
        // Reads the UUID stored under uuid in the private config preferences. When none exists, a
        // random one is generated and saved with apply, so later calls return the same value.
        SharedPreferences tSharedPreferences = mWXSDKInstance.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String uuid = "";
        if (tSharedPreferences != null) {
            uuid = tSharedPreferences.getString("uuid", "");
        }
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            tSharedPreferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * 对字符串数据进行sm4解密
     */
    @JSMethod(uiThread = true)
    public void sm4DecryptString(String str, JSCallback callback) {
        // Nothing is decrypted when there is no callback to receive the result. The output of
        // decryptData_CBC is passed straight to JavaScript.
        if (callback != null) {
            if (sm4 == null) {
                sm4 = new SM4Utils();
            }
            callback.invoke(sm4.decryptData_CBC(str));
        }
    }

    @JSMethod(uiThread = true)
    public void getDeviceInfo(JSCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            // The map carries three keys: the constant system name, plus the manufacturer and
            // model from Build.
            map.put("phonesystem", "Android");
            map.put("phonebrand", Build.MANUFACTURER);
            map.put("phonemodel", Build.MODEL);

            callback.invoke(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
