/*
 * Lets Weex JavaScript open a download screen, compare downloaded files against their stored MD5
 * records, and upload a file taken from the camera, the album or a file picker. For an upload,
 * fileUploadWithType saves the server address, service name, parameters, file key and JS callback
 * in fields. showPopueWindow then either goes straight to one source or shows a bottom popup to
 * choose one. Each source asks the host QuaradorWeexFatherActivity for permissions and a file
 * path. Its result listener reads the saved fields and passes the path to
 * okhttpWithFileWithDialog, which sends it through LoadDataManagerForWeex and reports back to
 * JavaScript.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerForWeex;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.mobile.util.StringUtils;
import com.quarador.mobile.util.ZipUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.OnResultListener;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.ui.FileDownLoadActivity;
import com.solmera.app.ui.QuaradorWeexDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class FileUploadDownloadMoudle extends WXModule {

    /**
     * 选择文件
     */
    private static final int RESULT_LOAD_FILE = 1003;
    private File mImageFile;
    private static final int RESULT_LOAD_IMAGE = 1001;
    private String mImageName;
    private String mImagePath;
    /**
     * sd卡的路径
     */
    private static final String SD_APP_DIR_NAME = "TestDir";
    private static final String PHOTO_DIR_NAME = "photo";
    /**
     * 从相机获取到的图像Uri
     */
    private Uri mImageUri;

    /**
     * 拍照的请求码
     */
    private static final int RESULT_CAMERA_IMAGE = 1002;
    /**
     * SUCCESS and FAIL are the strings put under the "code" key of the maps sent to JavaScript.
     */
    private static final String SUCCESS = "1";
    private static final String FAIL = "0";
    /**
     * Callback of the latest upload request, read later when a picker or camera result arrives; a
     * new upload request started before the previous picker returns replaces it, so the earlier
     * result goes to the newer callback.
     */
    private JSCallback mJsCall;

    /**
     * These four upload settings are set together by fileUploadWithType and read only inside the
     * asynchronous source listeners, so they must be set before any source is started.
     */
    private String mServerUrl;
    private String mServerName;
    private String mRequestPara;
    private String mFileKey;
    /**
     * Provider name resolved at upload time and handed to takeCamera; only the system-camera path
     * uses it.
     */
    private String providerString;

    /*
    * 上传的方式
    * 4：直接调用相机上传
    * 5：直接调用相册上传
    * 6：直接调用本地文件上传
    * 其余弹出选择框：1 隐藏文件按钮，2 隐藏相册按钮，3 隐藏相机按钮，
    * 7、8 相机按钮调用自定义相机
    * */
    private int uploadType = 0;
    private String namePath = "default";
    private String clientName;
    /**
     * Built on first use by showDialog and reused by every later upload, bound to the context it
     * was created with.
     */
    private QuaradorWeexDialog quaradorWeexDialog;

    /**
     * Hands the download to FileDownLoadActivity through the url, fileName and providerString
     * extras; this method does not invoke callBack itself.
     */
    @JSMethod(uiThread = true)
    public void fileDownload(String providerString, String url, String fileName, JSCallback callBack) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), FileDownLoadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        intent.putExtra("providerString", providerString);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Same as fileDownload but also passes showName and namePath as extras; the namePath parameter
     * shadows the field of that name, which stays unchanged.
     */
    @JSMethod(uiThread = true)
    public void fileDownloadOA(String providerString, String url, String fileName, String showName, String namePath, JSCallback callBack) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), FileDownLoadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        intent.putExtra("showName", showName);
        intent.putExtra("namePath", namePath);
        intent.putExtra("providerString", providerString);
        mWXSDKInstance.getContext().startActivity(intent);

    }

    /**
     * Always answers with code "1". The data is a JSON array of changed records, or null when
     * nothing changed, the table is absent or the check threw, so JavaScript cannot tell these
     * cases apart by code.
     */
    @JSMethod(uiThread = true)
    public void checkFileIsModify(List<String> urlArrays, JSCallback jsCallback) {
        Map<String, String> map = new HashMap();
        List<FileDownLoadTable> list = checkFileIsModify(urlArrays);//判断文件是否修改过
        String json = null;
        if (list != null && list.size() > 0) {
            json = JSONArray.toJSONString(list);
        }
        map.put("code", SUCCESS);
        map.put("data", json);
        jsCallback.invoke(map);
    }

    /**
     * Returns the records for the given URLs whose file on disk no longer matches the stored MD5.
     * For example, a stored MD5 of "a" with the file now hashing to "b" includes that record.
     * Records without a local path or MD5, or whose file is gone, are skipped. The result is null
     * when the table version is not positive, no query builder is available or an exception
     * occurs, and an empty list when every file still matches.
     */
    public List<FileDownLoadTable> checkFileIsModify(List<String> urlArrays) {
        try {
            // A version above zero is taken to mean the download table has been created; otherwise
            // there is nothing to compare.
            int version = LDBHelper.getTableVision(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            if (version > 0) {
                QueryBuilder queryBuilder = LDBHelper.getQueryBuilder(mWXSDKInstance.getContext(), FileDownLoadTable.class);
                if (queryBuilder == null) return null;
                queryBuilder.where().in("url", urlArrays);
                List<FileDownLoadTable> downLoadTableList = LDBHelper.query(mWXSDKInstance.getContext(), FileDownLoadTable.class,
                        queryBuilder.prepare());
                List<FileDownLoadTable> result = new ArrayList<>();
                for (FileDownLoadTable downLoadTable : downLoadTableList) {
                    if (downLoadTable != null) {
                        String localPath = downLoadTable.getLocalpath();
                        if (!StringUtils.isEmpty(localPath) && !StringUtils.isEmpty(downLoadTable.getMd5())) {
                            File file = new File(localPath);
                            // A deleted file is not reported as modified; only files still present
                            // are hashed.
                            if (file.exists()) {
                                String md5 = ZipUtil.getFileMD5(file);
                                if (!downLoadTable.getMd5().equals(md5)) {
                                    result.add(downLoadTable);
                                }
                            }
                        }
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs the same comparison as checkFileIsModify but also writes each new MD5 and the current
     * time back to its row. After this, a later check reports the file as unchanged until it
     * changes again. The reply is code "1" with the changed records, or code "0" when none
     * changed, the table is absent or an exception occurs.
     */
    @JSMethod(uiThread = true)
    public void updateFileDownloadTable(List<String> urlArrays, JSCallback jsCallback) {
        Map<String, String> map = new HashMap();
        try {
            int version = LDBHelper.getTableVision(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            if (version <= 0) {
                map.put("code", FAIL);
                jsCallback.invoke(map);
                return;
            }
            QueryBuilder queryBuilder = LDBHelper.getQueryBuilder(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            // Returning here invokes no callback, unlike the other early exits, which reply with
            // code "0".
            if (queryBuilder == null) return;
            queryBuilder.where().in("url", urlArrays);
            List<FileDownLoadTable> downLoadTableList = LDBHelper.query(mWXSDKInstance.getContext(), FileDownLoadTable.class,
                    queryBuilder.prepare());
            List<FileDownLoadTable> result = new ArrayList<>();
            for (FileDownLoadTable downLoadTable : downLoadTableList) {
                if (downLoadTable != null) {
                    String localPath = downLoadTable.getLocalpath();
                    if (!StringUtils.isEmpty(localPath) && !StringUtils.isEmpty(downLoadTable.getMd5())) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            String md5 = ZipUtil.getFileMD5(file);
                            if (!downLoadTable.getMd5().equals(md5)) {
                                downLoadTable.setMd5(md5);
                                downLoadTable.setTime(new Date());
                                result.add(downLoadTable);
                                // Rows are updated one by one inside the loop, so an exception
                                // part way through leaves earlier rows updated while JavaScript
                                // receives code "0".
                                LDBHelper.update(mWXSDKInstance.getContext(), FileDownLoadTable.class, downLoadTable);

                            }
                        }
                    }
                }
            }
            if (result.size() > 0) {
                String json = JSONArray.toJSONString(result);
                map.put("code", SUCCESS);
                map.put("data", json);
                jsCallback.invoke(map);

            } else {
                map.put("code", FAIL);
                jsCallback.invoke(map);

            }
        } catch (Exception e) {
            e.printStackTrace();

            map.put("code", FAIL);
            jsCallback.invoke(map);
        }
    }


    /**
     * Installs a VM policy built from a fresh builder, replacing any file-URI exposure check. The
     * detect call runs after build(), so the installed policy does not include it.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    /**
     * Type 0 shows the popup with all buttons visible and the system camera on the camera button.
     */
    @JSMethod(uiThread = true)
    public void fileUpload(String terminalString, String serverUrl, String serverName, String requestPara, String fileKey, JSCallback jsCallback) {
        fileUploadWithType(0, terminalString, serverUrl, serverName, requestPara, fileKey, jsCallback);
    }

    /**
     * Fails with code "0" unless the server URL, service name and file key are all non-empty;
     * requestPara may be empty. On success no reply is sent here; the reply comes from whichever
     * source the user picks.
     */
    @JSMethod(uiThread = true)
    public void fileUploadWithType(final int uploadType, String terminalString, String serverUrl, String serverName, String requestPara, String fileKey, JSCallback jsCallback) {
        Map<String, String> map = new HashMap();
        try {
            // The field is set to 0 whatever is requested; the chosen type reaches showPopueWindow
            // only as the argument.
            this.uploadType = 0;
            // Reads the provider name from preferences under weexFileProviderNameKey, with
            // terminalString passed as the third argument.
            providerString = PrefUtils.getString(mWXSDKInstance.getContext(), "weexFileProviderNameKey", terminalString);
            mServerUrl = serverUrl;
            mServerName = serverName;
            mRequestPara = requestPara;
            mFileKey = fileKey;
            mJsCall = jsCallback;

            if (!StringUtils.isEmpty(mServerUrl) && !StringUtils.isEmpty(mServerName) && !StringUtils.isEmpty(mFileKey)) {
                showPopueWindow(uploadType);
            } else {
                map.put("code", FAIL);
                jsCallback.invoke(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", FAIL);
            jsCallback.invoke(map);
        }
    }

    /**
     * Types 4, 5 and 6 open the camera, album or file picker directly without any popup. Other
     * values show the popup: 1, 2 or 3 hide the file, album or camera button. With 7 or 8 the
     * camera button opens the custom camera instead of the system one.
     */
    private void showPopueWindow(int uploadType) {
        if (uploadType == 4) {
            startCamera();
            return;
        }
        if (uploadType == 5) {
            startAlbum();
            return;
        }
        if (uploadType == 6) {
            startFile();
            return;
        }

        // The cast requires the Weex instance to run inside an Activity; any other context throws
        // here.
        final Activity context = (Activity) mWXSDKInstance.getContext();
        View view = View.inflate(context, R.layout.popupwindow_camera_need, null);
        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        Button btn_pop_file = (Button) view.findViewById(R.id.btn_pop_file);
        if (uploadType == 1) {
            // Only the hiding is null-checked; the listeners below use all four buttons directly,
            // so the layout must define every one of these ids.
            if (btn_pop_file != null) {
                btn_pop_file.setVisibility(View.GONE);
            }
        } else if (uploadType == 2) {
            if (btn_pop_album != null) {
                btn_pop_album.setVisibility(View.GONE);
            }
        } else if (uploadType == 3) {
            if (btn_pop_camera != null) {
                btn_pop_camera.setVisibility(View.GONE);
            }
        }
        // The popup spans the full screen width and sizes its height to its content.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // Focusable plus outside-touchable lets a tap outside close the popup, which still runs
        // the dismiss listener that restores the window alpha.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startAlbum();
            }
        });
        btn_pop_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startFile();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The uploadType captured here is this method's parameter. For example, 7 gives 0
                // and 8 gives 1 as the custom camera's first argument.
                if (uploadType == 7 || uploadType == 8) {
                    int uploadTypePhoto = (uploadType == 7 ? 0 : 1);
                    startCustomCamera(uploadTypePhoto);
                } else {
                    startCamera();
                }
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Restoring alpha in the dismiss listener covers every way the popup closes: a button, a
        // tap outside or back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });

        // Dims the host window to half opacity while the popup is shown; onDismiss sets it back to
        // 1.0.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        //设置屏幕透明度
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        // Anchored to the bottom of the window, lifted 50 pixels from the edge.
        popupWindow.showAtLocation(
                view,
                Gravity.BOTTOM, 0, 50);

    }

    /**
     * The only source that neither asks for permissions nor checks that the file exists. A wrong
     * host context, a null map or an empty path returns without calling JavaScript, and the file
     * is sent as application/octet-stream.
     */
    private void startFile() {
        if (mWXSDKInstance.getContext() == null || !(mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity))
            return;
        QuaradorWeexFatherActivity context = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
        if (context != null) {
            context.selectFile(new OnResultListener() {
                @Override
                public void onResult(Map<String, String> map) {
                    if (map == null) return;
                    String filePath = map.get("imageData");
                    if (filePath != null && !filePath.isEmpty()) {
                        okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "application/octet-stream", filePath, mJsCall);

                    }
                }
            });
        }
    }

    /**
     * A host that is not a QuaradorWeexFatherActivity gets code "0" at once. Otherwise the method
     * asks for camera and external-storage write permissions. Once they are granted, it takes a
     * picture through takeCamera with the saved provider name and uploads it as image/jpeg with
     * the waiting dialog.
     */
    private void startCamera() {
        if (mWXSDKInstance.getContext() == null || !(mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity)) {
            Map<String, String> map = new HashMap<>();
            if (mJsCall != null) {
                map.put("code", FAIL);
                mJsCall.invoke(map);
            }
            return;
        }
        final QuaradorWeexFatherActivity quaradorWeexFatherActivity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
        if (quaradorWeexFatherActivity != null) {
            // The listener handles only the granted case; a refused permission sends nothing to
            // JavaScript from this code.
            quaradorWeexFatherActivity.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    quaradorWeexFatherActivity.takeCamera(providerString, 1, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> map) {
                            if (map != null) {
                                String filePath = map.get("imageData");
                                if (filePath != null && !filePath.isEmpty()) {

                                    File uploadFile = new File(filePath);
                                    // Checking existence here answers with code "0" before any
                                    // dialog appears; okhttpWithFileWithDialog would otherwise
                                    // reply with null for a missing file.
                                    if (!uploadFile.exists()) {
                                        Map<String, String> failResult = new HashMap<>();
                                        if (mJsCall != null) {
                                            failResult.put("code", FAIL);
                                            mJsCall.invoke(failResult);
                                        }
                                        return;
                                    }
                                    okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "image/jpeg", filePath, mJsCall);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Follows the same path as startCamera, but its argument (0 or 1, from popup types 7 and 8)
     * selects the custom camera mode, and no provider name is passed.
     */
    private void startCustomCamera(final int uploadType) {
        if (mWXSDKInstance.getContext() == null || !(mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity)) {
            Map<String, String> map = new HashMap<>();
            if (mJsCall != null) {
                map.put("code", FAIL);
                mJsCall.invoke(map);
            }
            return;
        }
        final QuaradorWeexFatherActivity quaradorWeexFatherActivity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
        if (quaradorWeexFatherActivity != null) {
            quaradorWeexFatherActivity.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    quaradorWeexFatherActivity.takeCustomCamera(uploadType, 1, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> map) {
                            if (map != null) {
                                String filePath = map.get("imageData");
                                if (filePath != null && !filePath.isEmpty()) {

                                    File uploadFile = new File(filePath);
                                    if (!uploadFile.exists()) {
                                        Map<String, String> failResult = new HashMap<>();
                                        if (mJsCall != null) {
                                            failResult.put("code", FAIL);
                                            mJsCall.invoke(failResult);
                                        }
                                        return;
                                    }
                                    okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "image/jpeg", filePath, mJsCall);
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * 打开相册
     */
    private void startAlbum() {
        // Album picks need external-storage read and write permissions instead of the camera
        // permission; a wrong host context answers code "0".
        if (mWXSDKInstance.getContext() == null || !(mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity)) {
            Map<String, String> map = new HashMap<>();
            if (mJsCall != null) {
                map.put("code", FAIL);
                mJsCall.invoke(map);
            }
            return;
        }
        final QuaradorWeexFatherActivity quaradorWeexFatherActivity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
        if (quaradorWeexFatherActivity != null) {
            quaradorWeexFatherActivity.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    // An empty or missing path from the album returns without any reply, while a
                    // path whose file no longer exists answers code "0".
                    quaradorWeexFatherActivity.photo(1, new OnResultListener() {
                        @Override
                        public void onResult(Map<String, String> map) {
                            if (map == null) return;
                            String filePath = map.get("imageData");
                            if (filePath != null && !filePath.isEmpty()) {
                                File uploadFile = new File(filePath);
                                if (!uploadFile.exists()) {
                                    Map<String, String> failResult = new HashMap<>();
                                    if (mJsCall != null) {
                                        failResult.put("code", FAIL);
                                        mJsCall.invoke(failResult);
                                    }
                                    return;
                                }
                                okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "image/jpeg", filePath, mJsCall);
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Also callable straight from JavaScript. A missing URL, service name or path, or a path with
     * no file, invokes the callback with null and starts no request. A successful request passes
     * the raw service result to the callback, and a failed one passes an empty string. These
     * replies differ from the code maps used elsewhere, so callers must handle all three shapes.
     */
    @JSMethod(uiThread = true)
    public void okhttpWithFileWithDialog(int showDialog, String url, String serve, String param,String fileParam,
                                         String format,final String path, final JSCallback jsCallback) {

        if(null==url||url.isEmpty()){
            if (jsCallback != null)
                jsCallback.invoke(null);
        }else{
            if(null==serve||serve.isEmpty()){
                if (jsCallback != null)
                    jsCallback.invoke(null);
            }else{
                if (null == path || path.isEmpty()) {
                    if (jsCallback != null)
                        jsCallback.invoke(null);
                } else {
                    final File file = new File(path);
                    if (!file.exists()) {
                        if (jsCallback != null)
                            jsCallback.invoke(null);
                    } else {
                        // Only showDialog equal to 1 shows the waiting dialog; every path in this
                        // class passes 1.
                        if (showDialog == 1)
                            showDialog();
                        // param and fileParam are forwarded unchecked, and format becomes the
                        // file's content type, for example image/jpeg for camera shots.
                        LoadDataManagerForWeex.getInstance().callService3(null, url, serve, param, false, fileParam, file, format, null, new LoadDataManagerFather.OnRequestCompleteListener() {
                            @Override
                            public void onSuccess(String key, String serviceName, Object result) {
                                if(jsCallback!=null)
                                    jsCallback.invoke(result);
                            }

                            @Override
                            public void onError(String key, String serviceName, LoadDataManagerFather.ResultType resultType) {
                                if(jsCallback!=null)
                                    jsCallback.invoke("");
                            }

                            @Override
                            public void onFinished(String key, String serviceName) {
                                // Closing the dialog in onFinished rather than in onSuccess or
                                // onError keeps it up until the request manager reports
                                // completion; it uses the same showDialog flag so only a shown
                                // dialog is dismissed.
                                if (showDialog == 1)
                                    dismissDialog();
                            }
                        });
                    }
                }
            }
        }





    }

    /**
     * Does nothing without a context; the first call fixes the dialog to that context for all
     * later uploads.
     */
    private void showDialog() {
        if(mWXSDKInstance.getContext()==null)
            return;
        if (quaradorWeexDialog == null) {
            quaradorWeexDialog = new QuaradorWeexDialog(mWXSDKInstance.getContext(), R.style.WeexCustomDialog);
        }
        quaradorWeexDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissDialog() {
        if (quaradorWeexDialog != null)
            quaradorWeexDialog.dismiss();
    }

}
