/*
 * Keeps a locally unpacked resource bundle in step with a version published by a server.
 * checkVersion reads the stored version number. On a first run it unpacks a zip shipped in the
 * app's assets. It then asks the server for the latest version and compares the two numbers. When
 * the server's number is higher, the zip is downloaded on a background thread, either straight
 * away or after a confirm dialog. Back on the handler's thread the zip is checked against the
 * server's MD5 and unpacked into unZIPDic, and the listener is told through onRefresh. The
 * response fields zipUrl, serviceMD5String and serviceVersion are shared state: the callback
 * writes them and the download and unpack steps read them later, so the setters must all run
 * before checkVersion.
 */
package com.quarador.mobile.checkVersion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.LNetHelper;
import com.quarador.android.mobile.R;
import com.quarador.mobile.WeexGlobal;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManager4;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.mobile.util.Util;
import com.quarador.mobile.util.ZipUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements a key listener so that Back on the progress dialog can stop a running download,
 * provided this instance is registered on that dialog. Every dialog casts context to Activity, so
 * the Context passed in must be an Activity.
 */
public class UpdataWeexZip1 implements DialogInterface.OnKeyListener {

    private Context context = null;
    /**
     * Version of the bundle now unpacked, read from preferences under CURRENT_ZIP_VERSION_KEY; it
     * is 0 when nothing has been stored yet, and that value triggers the first-install path.
     */
    private int currentVersion;
    /**
     * Bound to the Looper of the thread that runs the constructor, so construct on the UI thread,
     * because dialog work from the download thread is posted through it.
     */
    private Handler handler = null;
    private String appName = null;
    private String baseurl = null;
    private String methodName = "studiov2_app_searchLastVersion";
    /**
     * Sent to the server as the "name" field of the version request.
     */
    private String parameterName ;
    /**
     * Expected digest taken from the response's "resourcecode" field; checkMD5 compares the
     * downloaded file against it.
     */
    private String serviceMD5String ;
    /**
     * Download address, taken from "downloadcdn" or built as baseurl + "/" + "downloadurl"; it is
     * written by the response callback and read on the download thread.
     */
    private String zipUrl = null;
    private DownLoadManager _dm = null;
    /**
     * Version number reported by the server; it keeps its previous value when the response has no
     * "appversion", and it is written to preferences only after a successful unpack.
     */
    private int serviceVersion = 0;
    /**
     * setAppName appends the app name, so "currentZIPVersionKey" with name "shop" becomes
     * "currentZIPVersionKeyshop"; each further call appends the name again.
     */
    private String CURRENT_ZIP_VERSION_KEY = "currentZIPVersionKey";
    /**
     * Progress widget from the inflated dialog layout, handed to getFileFromServer as a
     * ProgressBar.
     */
    private DownloadDialog bar;
    private Dialog dialog2;
    /**
     * Version of the zip bundled in assets; leaving it at 0 turns off the first-install unpack.
     */
    private int assetsVersion;
    private OnStartRefreshListener onStartRefreshListener;
    /**
     * Target directory for unpacked resources, by default the app's external "Weex" files
     * directory.
     */
    private String unZIPDic;

    /**
     * onRefresh fires after new resources are unpacked, whether from assets or from a download;
     * noNewVersion fires when the server's version is not higher than the stored one.
     */
    public interface OnStartRefreshListener {
        void onRefresh();

        void noNewVersion();
    }

    public UpdataWeexZip1(Context cxt) {
        context = cxt;
        unZIPDic = context.getExternalFilesDir("Weex").getPath();
        LNetHelper.getInstance().init(cxt);
        handler = new Handler();
    }

    public void setOnStartRefreshListener(OnStartRefreshListener onStartRefreshListener) {
        this.onStartRefreshListener = onStartRefreshListener;
    }

    /**
     * A null or empty value is ignored and the current directory is kept.
     */
    public void setUnZIPDic(String unZIPDic) {
        if (unZIPDic != null && !unZIPDic.isEmpty()) {
            this.unZIPDic = unZIPDic;
        }
    }

    public void setAssetsVersion(int assetsVersion) {
        this.assetsVersion = assetsVersion;
    }

    /**
     * Builds the per-app preference key and loads the stored version under it, so call it before
     * checkVersion.
     */
    public void setAppName(String name) {
        appName = name;
        CURRENT_ZIP_VERSION_KEY = CURRENT_ZIP_VERSION_KEY  +appName;
        currentVersion = PrefUtils.getInt(context, CURRENT_ZIP_VERSION_KEY, 0);
    }


    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParameterName(String name){
        this.parameterName = name;
    }

    /**
     * Also hands the URL to WeexGlobal so other code sees the same server.
     */
    public void setBaseurl(String url) {
        baseurl = url;
        WeexGlobal.getInstance().setServerUrl(url);
    }

    // 显示加载失败对话框
    private void showLoadFailDialog(String mess) {
        if (context == null) {
            return;
        }
        Activity act = (Activity) context;
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //        外层考线
        LinearLayout ll_out = new LinearLayout(context);
        ll_out.setOrientation(LinearLayout.VERTICAL);
        ll_out.setBackgroundColor(Color.parseColor("#287AC4"));
        //        标题
        int marginTop = Util.dip2px(context, 10);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("温馨提示");
        title.setTextSize(17.0f);
        title.setTextColor(Color.WHITE);
        title.setPadding(0, marginTop, 0, marginTop);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_out.addView(title, layoutParams);
//        内容区
        LinearLayout ll_content = new LinearLayout(context);
        ll_content.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        ll_content.setBackgroundColor(Color.WHITE);
        // The content area is 70% of the screen width.
        ll_out.addView(ll_content, (int) (Util.getScreenWidth(context) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);

        int textMargin = Util.dip2px(context, 20);
        TextView text = new TextView(context);
        text.setPadding(0, textMargin, 0, textMargin);
        text.setBackgroundColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(mess);
        text.setTextSize(17.0f);
        text.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        ll_content.addView(text, params1);
//        分割线
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // A 1-pixel-high divider line.
        ll_content.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout ll_last = new LinearLayout(context);
        ll_content.addView(ll_last, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btn_detail = new Button(context);
        btn_detail.setBackgroundColor(Color.WHITE);
        btn_detail.setText("确定");
        btn_detail.setTextColor(Color.parseColor("#AA000000"));
        btn_detail.setTextSize(15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
        params.weight = 1;
        ll_last.addView(btn_detail, params);
        btn_detail.setTag(null);

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then finishes the Activity that owns it.
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        dialog.setContentView(ll_out);
        dialog.show();
    }

    /**
     * 显示在线升级提示的Dialog，用户确认后开始下载
     */
    private void showDialog(final String downloadurl) {
        if (context == null || downloadurl == null || "".equals(downloadurl)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

//        外层考线
        LinearLayout ll_out = new LinearLayout(context);
        ll_out.setOrientation(LinearLayout.VERTICAL);
        ll_out.setBackgroundColor(Color.parseColor("#287AC4"));
//        标题
        int marginTop = Util.dip2px(context, 10);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("温馨提示");
        title.setTextSize(17.0f);
        title.setTextColor(Color.WHITE);
        title.setPadding(0, marginTop, 0, marginTop);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_out.addView(title, params);
//        内容区
        LinearLayout ll_content = new LinearLayout(context);
        ll_content.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        ll_content.setBackgroundColor(Color.WHITE);
        ll_out.addView(ll_content, (int) (Util.getScreenWidth(context) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);

        int textMargin = Util.dip2px(context, 20);
        TextView text = new TextView(context);
        text.setPadding(0, textMargin, 0, textMargin);
        text.setBackgroundColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText("有新的更新包，请及时更新。");
        text.setTextSize(17.0f);
        text.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        ll_content.addView(text, params1);
//        分割线
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        ll_content.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout ll_last = new LinearLayout(context);
        ll_content.addView(ll_last, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btn_detail = new Button(context);
        btn_detail.setBackgroundColor(Color.WHITE);
        btn_detail.setText("确定");
        btn_detail.setTextColor(Color.parseColor("#AA000000"));
        btn_detail.setTextSize(15);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
        params2.weight = 1;
        ll_last.addView(btn_detail, params2);
        btn_detail.setTag(null);

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is closed and the progress dialog shown before the thread starts, so
                // bar is set when the download begins reporting progress.
                dialog.cancel();

            // 显示下载信息
                showdownloadDialog();
                // The download runs on its own thread because network access on the main thread is
                // not allowed on Android.
                Thread downLoadThread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
                downLoadThread.start();
            }

        });
        dialog.setContentView(ll_out);
        dialog.show();
    }

    /**
     * 显示版本更新进度条
     */
    private void showdownloadDialog() {
        if (context == null) {
            return;
        }
        Activity act = (Activity) context;
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }

        View view = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
        bar = (DownloadDialog) view.findViewById(R.id.download_dialog);
        dialog2 = new Dialog(context, R.style.dialog_style);
        dialog2.setCancelable(false);
        dialog2.setCanceledOnTouchOutside(false);
       
        // The dialog is 80% of the screen width.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (Util.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog2.setContentView(view, params);
        dialog2.show();
    }

    /**
     * 检查服务器最新版本
     */
    public void checkVersion() {
        currentVersion = PrefUtils.getInt(context, CURRENT_ZIP_VERSION_KEY, 0);
        checkIsFirstInstall();
    }

    /**
     * Runs when no version is stored and the asset zip exists with assetsVersion above 0. It wipes
     * the target directory, unpacks the asset zip and stores assetsVersion. On an IOException the
     * stored version stays 0, so the next run tries again. The server check follows in every case.
     */
    private void checkIsFirstInstall() {
        if (currentVersion <= 0) { // 未安装过
            if (assetsVersion > 0 && Util.assetsExistWithFileName(context, appName + ".zip")) {
                File file = new File(unZIPDic);
                if (file.exists()) {
                    Util.delDir(file);
                }
                file.mkdirs();
                try {
                    // 将zip 的资源文件解压缩到指定文件
                    ZipUtil.unZip(context, appName + ".zip", file.getPath());
                    if (onStartRefreshListener != null) {
                        // onRefresh is called before the version is saved, so listeners see the
                        // resources while preferences still hold the old number.
                        onStartRefreshListener.onRefresh();
                    }
                    currentVersion = assetsVersion;
                    PrefUtils.setInt(context, CURRENT_ZIP_VERSION_KEY, currentVersion);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        startCheckVersion();
    }

    // 开始检查版本
    private void startCheckVersion() {
        try {
            // Without a context, app name or base URL, no request is made.
            if (context == null || appName == null || appName.isEmpty() || baseurl == null || baseurl.isEmpty()) {
                if (handler != null)
                    handler.sendEmptyMessage(101);
                return;
            }

            EntityBean entitybean = new EntityBean();
            entitybean.set("name", parameterName);
            LoadDataManager4 manager = LoadDataManager4.getInstance(context);

            manager.getVersion(baseurl, methodName, entitybean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String type, String servicename, Object object) {
                        EntityBean bean = (EntityBean) object;
                        if (bean == null) {
                            return;
                        }
                        String appversion = bean.getString("appversion");
                        if (appversion != null) {
                            serviceVersion = Integer.parseInt(appversion);
                        }

                        // For example, with a stored 3 and a server 5 the update path runs; with a
                        // server 3 the listener gets noNewVersion.
                        if (serviceVersion > currentVersion) {
                            serviceMD5String = bean.getString("resourcecode", "");
                            // An isdislist value of 1 forces the download without asking; any
                            // other value, including a missing one (default 0), shows the confirm
                            // dialog.
                            final int upgrade = bean.getInt("isdislist", 0);
                            zipUrl = bean.getString("downloadcdn");

                            // For example, base URL "base" and downloadurl "files/a.zip" give
                            // "base/files/a.zip". A missing CDN address and a missing relative
                            // path together end the check.
                            if (zipUrl == null || zipUrl.isEmpty()) {
                                // 取zip 包绝对路径 服务器基地址后跟上绝对路径拼成完整路径后下载
                                String url = bean.getString("downloadurl");
                                if (url == null || "".equals(url)) {
                                    if (handler != null)
                                        handler.sendEmptyMessage(101);
                                    return;
                                } else {
                                    zipUrl = baseurl+"/"+url;
                                }
                            }
                            if (handler != null) {
                                // Posted so that the dialog and the thread start run on the
                                // handler's thread rather than on the callback's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (upgrade == 1) {
                                            showdownloadDialog();
                                            Thread downLoadThread = new Thread(null,
                                                _doDownLoadApk, "downloadapkBackground");
                                            downLoadThread.start();
                                        } else {
                                            showDialog(zipUrl);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Called directly on whatever thread delivers the callback.
                            if (onStartRefreshListener != null)
                                onStartRefreshListener.noNewVersion();
                        }
                    }

                    @Override
                    public void onError(String type, String servicename, LoadDataManagerFather.ResultType resultType) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                                        showLoadFailDialog("网络连接不可用，请检查网络后重试！");
                                    } else if (resultType == LoadDataManagerFather.ResultType.timeOut) {
                                        showLoadFailDialog("连接超时，请检查网络后重试！");
                                    } else {
                                        showLoadFailDialog("资源文件更新异常，请联系管理员！");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinished(String type, String servicename) {
                    }
                });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the background thread and reuses a single DownLoadManager. After the blocking
     * download it posts back to close the progress dialog and verify the file. A null file,
     * returned after a failure, a stop, a non-200 reply or unmounted storage, leads only to
     * closing the dialog.
     */
    private Runnable _doDownLoadApk = new Runnable() {
        public void run() {
            try {
                if (zipUrl == null || "".equals(zipUrl)) {
                    return;
                }
                if (_dm == null) {
                    _dm = new DownLoadManager();
                }
                final File zipFile = _dm.getFileFromServer(zipUrl, bar);

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                Activity act = (Activity) context;
                                // Closes the dialog only while its Activity is still alive and the
                                // dialog is showing.
                                if (act != null && !act.isFinishing() && !act.isDestroyed()
                                        && dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            }

                            if (zipFile != null && zipFile.exists()) {
                                checkMD5(zipFile);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 下载zip 包并更新下载进度条
     */
    class DownLoadManager {
        private boolean isbreak = false;

        public DownLoadManager() {

        }

        /**
         * Returns the written file, or null. The connection is cast to HttpsURLConnection, so the
         * path must be an https address; another scheme makes the cast throw into the catch below,
         * which shows the failure dialog.
         */
        public File getFileFromServer(String path, ProgressBar pd) throws Exception {
            if (path == null) {
                return null;
            }
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            try {
                URL url = new URL(path);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                if (conn != null) {
                    // 设置连接超时为30秒
                    conn.setConnectTimeout(30 * 1000);
                    // 读取超时为30秒
                    conn.setReadTimeout(30 * 1000);
                    // A reply other than 200 returns null with no dialog.
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                        // Cleared at the start of each download, so a stop from an earlier
                        // download does not end this one.
                        isbreak = false;

                        // 获取文件大小
                        if (pd != null) {
                            // The progress maximum is the content length, so setProgress(total)
                            // shows bytes received out of bytes expected.
                            pd.setMax(conn.getContentLength());
                        }
                        InputStream is = conn.getInputStream();
                        String savePath = context.getExternalFilesDir("WeexZip").getPath();
                        File file = new File(savePath);

                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // Each download gets a fresh random name, so two downloads never share a
                        // file.
                        String tempZIP = UUID.randomUUID().toString() + ".zip";
                        File _zipFile = new File(savePath, tempZIP);
                        if (_zipFile.exists()) {
                            _zipFile.delete();
                        }
                        _zipFile.createNewFile();
                        // 写入到文件中
                        FileOutputStream fos = new FileOutputStream(_zipFile);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        // 总的读取进度
                        int total = 0;
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            // After stop, the loop exits and null is returned, so no MD5 check or
                            // unpack follows.
                            if (isbreak) {
                                _zipFile = null;
                                break;
                            }
                            fos.write(buffer, 0, len);
                            total += len;
                            // 获取当前下载量
                            if (pd != null) {
                                pd.setProgress(total);
                            }
                        }
                        fos.close();
                        bis.close();
                        is.close();
                        return _zipFile;
                    }
                }
            } catch (Exception ex) {
                // The caught exception is reported through CrashReport before the failure dialog
                // is posted to the handler's thread.
                CrashReport.postCatchedException(ex);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadFailDialog("资源文件下载异常，请联系管理员！");
                        }
                    });
                }
            }
            return null;
        }

        public void stop() {
            isbreak = true;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog2 != null && dialog2.isShowing()) {
                _dm.stop();
                dialog2.dismiss();
            }
        }
        return false;
    }

    /**
     * For example, "…/Weex" is unpacked first into "…/Weex_unzip". On success the old directory is
     * deleted, the temp directory is renamed into its place, serviceVersion is stored and
     * onRefresh fires. On failure the old resources and the stored version are left unchanged.
     */
    private void decompressionZIP(File zipFile) {
        File file = new File(unZIPDic);
        // 先解压到临时目录，解压成功后才替换旧的资源目录，失败时旧资源保留
        File tempDir = new File(unZIPDic + "_unzip");
        Util.delDir(tempDir);
        tempDir.mkdirs();
        if (ZipUtil.unZipFile(zipFile, tempDir)) {
            Util.delDir(file);
            tempDir.renameTo(file);
            PrefUtils.setInt(context, CURRENT_ZIP_VERSION_KEY, serviceVersion);
            if (onStartRefreshListener != null)
                onStartRefreshListener.onRefresh();
        }
        // Runs after both outcomes; after a successful rename the temp path no longer exists. The
        // downloaded zip is always removed.
        Util.delDir(tempDir);
        Util.delFile(zipFile);
    }

    // 检查MD5 多做工作 确保解压了指定的zipFile 文件
    private void checkMD5(File zipFile) {
        // A null digest or a mismatch deletes the zip without touching the stored version, so the
        // next checkVersion offers the same update again.
        String mD5String = ZipUtil.getFileMD5(zipFile);
        if (mD5String != null && mD5String.equals(serviceMD5String)) {
            decompressionZIP(zipFile);
        } else {
            Util.delFile(zipFile);
        }
    }

}
