/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK on a
 * background thread, checks its MD5 against a server-supplied value and then opens the system
 * installer. The setters must run before checkVersion, which gives up unless appName and baseurl
 * are non-empty. The network callback and the download thread do not touch dialogs directly. They
 * send integer codes 100–104 to a Handler bound to this object, and handleMessage turns each code
 * into a dialog, listener call, toast, install or new check. The version callback fills apkurl and
 * resourcecode, the download thread fills apkfile, and installApk reads it.
 */
package com.quarador.mobile.checkVersion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.LNetHelper;
import com.quarador.android.mobile.R;
import com.quarador.mobile.WeexGlobal;
import com.quarador.mobile.loaddata.SSLSocketClient;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManager4;
import com.quarador.mobile.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.mobile.util.Util;
import com.quarador.mobile.util.ZipUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * 提示升级（强制升级，非强制升级）
 */
public class UpdataAPK2 implements Handler.Callback, DialogInterface.OnKeyListener
{
    //调试区分标识
    private int mark = -1;
    //当前版本
    private int currentVersion;
    //上下文
    private Context context = null;
    /**
     * Told through onNoNewVersion whenever message 101 is handled, so it can continue after no
     * update, a failure or a cancel.
     */
    private CheckVersionListener checkVersionListener = null;

    /**
     * Built in the constructor with no explicit Looper, so it handles messages on the constructing
     * thread. That thread needs a Looper, and dialogs are shown from it.
     */
    private Handler handler = null;
    private Dialog processDialog;

    private String appName = null;
    private String baseurl = null;
    /**
     * Service name passed to getVersion unless setMethodName replaces it.
     */
    private String methodName = "studiov2_app_searchLastVersion";
    /**
     * Sent to the server as the "name" field of the version request.
     */
    private String parameterName;
    /**
     * Written by the version callback, then read by the download thread when the user confirms.
     */
    private String apkurl = null;
    /**
     * Download result read by installApk. It is reset to null at the start of each download.
     */
    private File apkfile = null;
    /**
     * Created on the first download and reused afterwards. onKey calls stop on it to end a running
     * download.
     */
    private DownLoadManager _dm = null;
    /**
     * Expected file MD5 from the version response, compared with the downloaded file's digest.
     */
    private String resourcecode;
    /**
     * FileProvider authority used for the install URI on Android 7 and later.
     */
    private String providerAuthority = null;

    /**
     * Progress dialog shown while downloading, dismissed by installApk or the back key.
     */
    private Dialog dialog2;
    /**
     * Progress view inside dialog2, passed to getFileFromServer to report bytes read.
     */
    private DownloadDialog bar;

    public UpdataAPK2(Context context)
    {
        this.context = context;
        LNetHelper.getInstance().init(context);
        handler = new Handler(this);
    }

    public void setProviderAuthority(String providerAuthority)
    {
        this.providerAuthority = providerAuthority;
    }

    public void setParameterName(String parameterName)
    {
        this.parameterName = parameterName;
    }

    public void setMark(int mark)
    {
        this.mark = mark;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setBaseurl(String baseurl)
    {
        this.baseurl = baseurl;
        // Also sets the server URL on the WeexGlobal singleton, besides using it for the version
        // request.
        WeexGlobal.getInstance().setServerUrl(baseurl);
    }

    public void setCurrentVersion(int currentVersion)
    {
        // Compared with the server's appversion. Only a strictly greater server value counts as a
        // new version.
        this.currentVersion = currentVersion;
    }

    public void setCheckVersionListener(CheckVersionListener checkVersionListener)
    {
        this.checkVersionListener = checkVersionListener;
    }

    /**
     * Dispatches the codes sent by the callback and the download thread: 100 shows the prompt, 101
     * notifies the listener, 102 toasts, 103 installs and 104 starts a check. It always returns
     * false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg == null)
        {
            return false;
        }

        switch (msg.what)
        {
            case 100://有新版本

                Bundle bundle = msg.getData();

                if (bundle == null)
                {
                    return false;
                }

                // getInt gives 0 when the key is missing, which showDialog treats as a non-forced
                // update.
                int upgrade = bundle.getInt("upgrade");
                String apkurl = bundle.getString("apkurl");
                String remarks = bundle.getString("remarks");

                showDialog(upgrade, apkurl, remarks);

                break;

            case 101://没有新版本，或检查、下载失败，或取消更新
                if (checkVersionListener != null)
                {
                    checkVersionListener.onNoNewVersion();
                }
                break;
            case 102://当前已是最新版本
                // Sent only when mark is 0 and the server version is not newer. The listener is
                // not called in this case.
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 103://安装
                installApk();
                break;
            case 104://检查版本
                // Handling 104 starts a check on the handler's thread.
                checkVersion();
                break;
        }

        return false;
    }

        /**
         * 显示是否更新升级对话框
         *
         * @param upgrade 1 为强制升级
         * @param apkurl1
         * @param remarks
         */
        private void showDialog(final int upgrade, final String apkurl1, String remarks)
        {
            // Exits without showing anything or sending any message.
            if (context == null)
            {
                return;
            }

            // An empty URL also ends here without a dialog or a 101 message.
            if (apkurl1 == null || "".equals(apkurl1))
            {
                return;
            }


            final Dialog dialog = new Dialog(context, R.style.dialog_style);

            dialog.setCanceledOnTouchOutside(false);
            // Back and outside touches cannot close the prompt, so only its buttons can.
            dialog.setCancelable(false);

            LinearLayout dialog_layout = new LinearLayout(context);
            dialog_layout.setOrientation(LinearLayout.VERTICAL);
            dialog_layout.setBackgroundColor(Color.parseColor("#287AC4"));
            int px2 = Util.dip2px(context, 10);
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setText("版本更新");
            textView.setTextSize(17);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, px2, 0, px2);
            dialog_layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout info_layout = new LinearLayout(context);
            info_layout.setGravity(Gravity.CENTER_HORIZONTAL);
            info_layout.setOrientation(LinearLayout.VERTICAL);
            info_layout.setBackgroundColor(Color.WHITE);
            // The white panel is 70% of the screen width, for example 756 px on a 1080 px wide
            // screen.
            dialog_layout.addView(info_layout, (int) (Util.getScreenWidth(context) * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);

            int px3 = Util.dip2px(context, 20);
            TextView tv1 = new TextView(context);
            tv1.setPadding(0, px3, 0, px3);
            tv1.setBackgroundColor(Color.WHITE);
            tv1.setGravity(Gravity.CENTER);
            tv1.setText("有新版本，请及时更新。");
            tv1.setTextSize(17);
            tv1.setTextColor(Color.parseColor("#AA000000"));
            LinearLayout.LayoutParams tv1_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv1_Params.weight = 1;
            info_layout.addView(tv1, tv1_Params);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            info_layout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);


            LinearLayout btn_layout =  new LinearLayout(context);
            info_layout.addView(btn_layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            //非强制更新显示取消和确定两个按钮，强制更新只显示确定按钮
            if(upgrade != 1){

                // Cancel exists only for non-forced updates, where upgrade is anything other than
                // 1.
                Button btn1 = new Button(context);

                btn1.setBackgroundColor(Color.WHITE);
                btn1.setText("取消");
                btn1.setTextColor(Color.parseColor("#AA000000"));
                btn1.setTextSize(15);
                LinearLayout.LayoutParams btn1_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(context, 45));
                btn_layout.addView(btn1,btn1_Params);
                // The weight is set after addView, but on the same LayoutParams object, so it
                // still applies at layout time.
                btn1_Params.weight = 1;
                btn1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        if (handler != null)
                        {
                            // Declining is reported as 101, the same code used for "no new
                            // version".
                            handler.sendEmptyMessage(101);
                        }
                    }
                });

                View line2 = new View(context);
                line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
                // A 1 px wide divider between the Cancel and OK buttons.
                btn_layout.addView(line2,1,ViewGroup.LayoutParams.MATCH_PARENT);
            }

            //强制更新和非强制更新 都显示确定按钮
            Button btn2 = new Button(context);
            btn2.setBackgroundColor(Color.WHITE);
            btn2.setText("确定");
            btn2.setTextColor(Color.parseColor("#AA000000"));
            btn2.setTextSize(15);
            LinearLayout.LayoutParams btn2_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(context, 45));

            btn2_Params.weight = 1;
            btn_layout.addView(btn2,btn2_Params);
            btn2.setTag(null);
            btn2.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A forced prompt is not closed, so it stays under the progress dialog and the
                    // user cannot dismiss it.
                    if (upgrade != 1)
                    {
                        dialog.cancel();
                    }

                    // The progress dialog is created before the thread starts, so bar is already
                    // set when the runnable passes it to the download.
                    showdownloadDialog();
                    new Thread(null, _doDownLoadApk, "downloadapkBackground").start();
                }
            });

            dialog.setContentView(dialog_layout);
            // Assumes the context is an Activity. The prompt is not shown if that Activity is
            // finishing or destroyed.
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }
            dialog.show();
        }

    private void showdownloadDialog()
    {
        if (context == null)
        {
            return;
        }

        View view = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
        // DownloadDialog is passed where a ProgressBar is expected, so it is a ProgressBar
        // subclass.
        bar = (DownloadDialog) view.findViewById(R.id.download_dialog);
        dialog2 = new Dialog(context, R.style.dialog_style);
        dialog2.setCancelable(false);
        dialog2.setCanceledOnTouchOutside(false);

        // The progress dialog is 80% of the screen width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (int) (Util.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        dialog2.setContentView(view, layoutParams);
        dialog2.show();
    }

    public void checkVersion()
    {
        startCheckVersion();
    }

    private void startCheckVersion()
    {
        try
        {
            // Missing context or configuration is reported as 101 so the caller is not left
            // waiting.
            if (context == null || appName == null || appName.isEmpty()
                    || baseurl == null || baseurl.isEmpty())
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(101);
                }
                return;
            }

            EntityBean eb = new EntityBean();
            eb.set("name", parameterName);
            // Asynchronous request. onSuccess casts the result value to EntityBean, and every
            // failure path ends in message 101.
            LoadDataManager4.getInstance(context).getVersion(baseurl, methodName, eb, new LoadDataManagerFather.OnRequestCompleteListener()
            {
                @Override
                public void onFinished(String key, String serviceName)
                {

                }

                @Override
                public void onSuccess(String key, String json, Object value)
                {
                    EntityBean eb = (EntityBean) value;

                    if (eb == null )
                    {
                        if (handler != null)
                        {
                            handler.sendEmptyMessage(101);
                        }
                        return;
                    }

                    // A missing appversion reads as 0. For example, with currentVersion 12, a
                    // server value of 13 leads to the prompt, while 12 or 0 goes to the else
                    // branch.
                    if (eb.getInt("appversion", 0) > currentVersion)
                    {
                        String remarks = eb.getString("remarks", "有新的版本");
                        // A value of 1 makes showDialog build a forced prompt with only the OK
                        // button.
                        int upgrade = eb.getInt("isdislist", 0);

                        // The CDN address is used first. Otherwise downloadurl is joined to
                        // baseurl with a slash, so "base" and "files/a.apk" give
                        // "base/files/a.apk".
                        apkurl = eb.getString("downloadcdn");

                        if (apkurl == null || apkurl.isEmpty())
                        {
                            String downloadurl = eb.getString("downloadurl");

                            if (downloadurl == null || "".equals(downloadurl))
                            {
                                if (handler != null)
                                {
                                    handler.sendEmptyMessage(101);
                                }

                                return;
                            }

                            apkurl = baseurl + "/" + downloadurl;
                        }
                        // Kept for the MD5 check after the download.
                        resourcecode = eb.getString("resourcecode");
                        if (handler != null)
                        {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("remarks", remarks);
                            bundle.putInt("upgrade", upgrade);
                            bundle.putString("apkurl", apkurl);
                            msg.setData(bundle);
                            msg.what = 100;
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        // A mark of 0 gives the "already latest" toast. Any other mark gives 101
                        // and the listener call.
                        if (mark == 0)
                        {
                            if (handler != null)
                            {
                                handler.sendEmptyMessage(102);
                            }
                        }
                        else
                        {
                            if (handler != null)
                            {
                                handler.sendEmptyMessage(101);
                            }
                        }
                    }
                }

                @Override
                public void onError(String key, String serviceName, LoadDataManagerFather.ResultType resultType)
                {
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(101);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // An exception thrown while setting up the request is also turned into 101.
            if (handler != null)
            {
                handler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * Runs on the thread named downloadapkBackground. It posts its outcome to the handler: 103 to
     * install, or 101 on failure.
     */
    private Runnable _doDownLoadApk = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Cleared first so a file from an earlier attempt is not installed if this one
                // fails.
                apkfile = null;
                if (apkurl == null || "".equals(apkurl))
                {
                    // Returns without sending any message.
                    return;
                }

                if (_dm == null)
                {
                    _dm = new DownLoadManager();
                }
                // Returns null when any step of the download fails.
                apkfile = _dm.getFileFromServer(apkurl, bar);
                String fileMD5 = ZipUtil.getFileMD5(apkfile);
                // The digest must equal resourcecode exactly, and equals is case-sensitive. A null
                // digest or a mismatch sends 101 and a failure toast.
                if (fileMD5 == null || !fileMD5.equals(resourcecode))
                {
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(101);
                        // The toast is posted to the handler so it is shown on the handler's
                        // thread, not on the download thread.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return;
                }
                if (handler != null && apkfile != null)
                {
                    handler.sendEmptyMessage(103);
                }
            }
            catch (Exception ex)
            {
                // Any exception during download or hashing ends as 101.
                ex.printStackTrace();
                if (handler != null)
                {
                    handler.sendEmptyMessage(101);
                }
            }
        }
    };

    /**
     * Inner class that uses the outer context and appName. It streams one URL into the app's
     * external files directory.
     */
    class DownLoadManager
    {
        /**
         * Set by stop from another thread and checked before each chunk is written. It is cleared
         * again when a new response arrives.
         */
        private boolean isbreak = false;

        public DownLoadManager()
        {
        }

        /**
         * Returns the written file, or null when the path is null, storage is not mounted, the
         * status is not 200, the download is stopped, or an exception is caught. Caught exceptions
         * are reported to Bugly.
         */
        public File getFileFromServer(String path, ProgressBar pd) throws Exception
        {
            File file = null;

            try
            {
                if (path == null)
                {
                    return null;
                }

                String sdcardState = Environment.getExternalStorageState();
                // Requires external storage to be mounted, because the file goes under
                // getExternalFilesDir.
                if (!sdcardState.equals(Environment.MEDIA_MOUNTED))
                {
                    return null;
                }
                URL url = new URL(path);

                // These setters change the process-wide defaults used by every HttpsURLConnection
                // opened afterwards, not only this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketClient.getTLSSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketClient.getHostnameVerifier());

                // The cast needs an https URL. A plain http URL makes it throw, and the catch
                // below turns that into a null result.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();


                if (conn == null)
                {
                    return null;
                }

                // Both connecting and each read time out after 30 seconds.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);


                if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
                {
                    isbreak = false;

                    if (pd != null)
                    {
                        // The maximum is the Content-Length header, which is -1 when the server
                        // does not send it.
                        pd.setMax(conn.getContentLength());
                    }

                    InputStream bis = conn.getInputStream();
                    // An app-specific external directory named "QuaradorDown".
                    String filepath = context.getExternalFilesDir("QuaradorDown").getPath();
                    File tempfilepath = new File(filepath);

                    if (!tempfilepath.exists())
                    {
                        tempfilepath.mkdir();
                    }

                    String filename = null;

                    if (appName != null && !appName.isEmpty())
                    {
                        // A fixed name per app, so each download replaces the previous APK.
                        // Without appName a random UUID name is used.
                        filename = appName + ".apk";
                    }
                    else
                    {
                        filename = UUID.randomUUID().toString() + ".apk";
                    }

                    file = new File(filepath, filename);


                    if (file.exists())
                    {
                        // Any old file with the same name is deleted, and an empty file is created
                        // before writing.
                        file.delete();
                    }

                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedInputStream bif = new BufferedInputStream(bis);

                    int len = 0;
                    int total = 0;
                    byte[] buf = new byte[1024];

                    // Copies 1 KB at a time and reports the running total. For example, a
                    // 3000-byte body gives progress 1024, 2048, then 3000.
                    while ((len = bif.read(buf)) != -1)
                    {
                        if (isbreak)
                        {
                            // A stopped download returns null, and the partial file is left on
                            // disk.
                            file = null;
                            break;
                        }

                        fos.write(buf, 0, len);
                        total = total + len;
                        if (pd != null)
                        {
                            pd.setProgress(total);
                        }
                    }

                    // The streams are closed only on this normal path.
                    fos.close();
                    bif.close();
                    bis.close();
                }
                else
                {
                    // Any status other than 200 yields null, which the caller handles as a failed
                    // MD5 check.
                    file = null;
                }
            }
            catch (Exception ex)
            {
                CrashReport.postCatchedException(ex);
                file = null;
            }
            return file;
        }

        /**
         * Only sets the flag. The copy loop notices it before writing the next chunk.
         */
        public void stop()
        {
            isbreak = true;
        }
    }

    /**
     * On Back while the progress dialog is showing, stops the download and closes the dialog. It
     * returns false, so the key event is not consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (dialog2 != null && dialog2.isShowing())
            {
                _dm.stop();
                dialog2.dismiss();
            }
        }
        return false;
    }

    /**
     * Runs on the handler's thread after code 103. It closes the progress dialog only while the
     * Activity is still alive, then starts the installer for apkfile.
     */
    private void installApk()
    {
        if (context != null)
        {
            Activity activity = (Activity) context;

            if (activity != null)
            {
                if (!activity.isFinishing() && !activity.isDestroyed())
                {
                    if (dialog2 != null && dialog2.isShowing())
                    {
                        dialog2.dismiss();
                    }
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the installer start from a context outside an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Uri imageUri = FileProvider.getUriForFile(this.context, providerAuthority, apkfile);
            intent.setDataAndType(imageUri, "application/vnd.android.package-archive");
            // Gives the installer read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        else
        {
            intent.setDataAndType(Uri.parse("file://" + apkfile.getPath()), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Callback for callers that wait for the check to end without an update.
     */
    public interface CheckVersionListener
    {
        /**
         * Called on the handler's thread for every 101 message: no new version, failed check,
         * failed download or cancelled prompt.
         */
        void onNoNewVersion();
    }
}
