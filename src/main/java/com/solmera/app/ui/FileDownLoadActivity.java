/*
 * Shows one download screen, reading the url, names and a FileProvider authority from the
 * launching Intent. It either downloads the file into the app's external Downloads directory or
 * reuses a database record for the same url that is younger than one hour. Download callbacks and
 * the background database check only post messages to ProgressHandler. ProgressHandler then
 * updates the progress ring and status text on the main thread, saves a fresh record and opens the
 * file. onCreate must run initView, then initData, then checkDownloadFile, because each step reads
 * fields the one before it sets.
 */
package com.solmera.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.mobile.util.StringUtils;
import com.quarador.mobile.util.ZipUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.util.DownloadUtil;
import com.solmera.app.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FileDownLoadActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * The message codes handled by ProgressHandler: SUCCESS, FAIL and PROGRESS come from the
     * download callbacks, while DOWNLOAD and FINISH come from the database check in
     * checkDownloadFile.
     */
    private static final int MESSAGE_SUCCESS = 100;
    private static final int MESSAGE_FAIL = 101;
    private static final int MESSAGE_PROGRESS = 102;
    private static final int MESSAGE_DOWNLOAD = 103;
    private static final int MESSAGE_FINISH = 104;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; a record older than this is deleted and the file is
     * downloaded again.
     */
    private static final long EXPIRE_TIME = 60 * 60 * 1000;//1小时
    /**
     * onStop and onDestroy set this false, and onStart, onResume and onPause set it true;
     * openFileWithPath does nothing while it is false.
     */
    private boolean mIsVisible = true;//activity windows 是否可见
    private String url;
    private String fileName;
    //查询显示的名称
    private String showName;
    private String namePath;
    /**
     * Ends with "/", so localFilePath + fileName is the full path used both for the existence
     * check and for the saved record.
     */
    private String localFilePath;
    /**
     * The authority passed to FileProvider on API 24 and above; it must match a provider declared
     * for the app.
     */
    private String providerString;

    private TextView mFileName;
    private TextView mFileNameDesc;
    /**
     * Set by a successful download or by a reused record; onClick reopens it and saveData hashes
     * it.
     */
    private File currentFile;
    private CircleProgressBar mCircleProgressBar;
    private ProgressHandler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quarador_download);
        initView();
        // initData needs the views from initView, and checkDownloadFile needs the url and paths
        // from initData.
        initData();
        checkDownloadFile();
    }

    private void initView() {
        mFileName = findViewById(R.id.fileName);
        mFileName.setOnClickListener(this);
        mFileNameDesc = findViewById(R.id.downLoadDesc);
        mCircleProgressBar = findViewById(R.id.circleProcessBar);
        mCircleProgressBar.setBackgroundColor(Color.WHITE);
        RelativeLayout back = findViewById(R.id.head_back);
        back.setOnClickListener(this);
    }

    private void initData() {
        // The handler is created on the main thread, so its messages run there; worker threads and
        // download callbacks reach the views only through it.
        mHandler = new ProgressHandler(this, mFileNameDesc, mCircleProgressBar);
        //下载文件url
        url = getIntent().getStringExtra("url");
        //显示的名称
        showName = getIntent().getStringExtra("showName");
        namePath = getIntent().getStringExtra("namePath");
        providerString = getIntent().getStringExtra("providerString");
        //获取FileProvider名称
        providerString = PrefUtils.getString(this, "weexFileProviderNameKey", providerString);
        fileName = getIntent().getStringExtra("fileName");//下载文件名
        //获取项目files/Download路径
        localFilePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
        //文件在界面上显示的名称
        if (mFileName != null) {
            if (!StringUtils.isEmpty(fileName)) {
                // Shows showName unless it is null or empty, else fileName; the label is left
                // unset when fileName is empty.
                mFileName.setText((showName == null || showName.equals("")) ? fileName : showName);
            }
        }
    }


    private void downloadFile() {
        try {
            if (mFileNameDesc != null) {
                // The status and ring are reset first, so a re-download after an expired record
                // starts again from zero.
                mFileNameDesc.setText("正在下载...");
            }

            if (mCircleProgressBar != null) {
                mCircleProgressBar.setProgress(0);
            }

            // Without a url, directory or name, the method returns quietly and the status text
            // stays "正在下载...".
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(localFilePath) || StringUtils.isEmpty(fileName)) {
                return;
            }
            // Each callback only posts a message, so all view updates and the saving of the record
            // happen in ProgressHandler.
            DownloadUtil.get().download(url, localFilePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    // currentFile is set before the message is posted, so saveData, started by
                    // that message, can compute its MD5.
                    currentFile = file;
                    Message message = new Message();
                    message.obj = file;
                    message.what = MESSAGE_SUCCESS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDownloading(int progress) {
                    // The progress is boxed into obj as an Integer, and the handler unboxes it.
                    Message message = mHandler.obtainMessage();
                    message.what = MESSAGE_PROGRESS;
                    message.obj = progress;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    // The exception is dropped; the handler only shows the failure text.
                    mHandler.sendEmptyMessage(MESSAGE_FAIL);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // The file name view opens nothing until currentFile is set by a finished download or a
        // reused record.
        if (view.getId() == R.id.head_back) {
            finish();
        } else if (mFileName == view) {
            if (currentFile != null) {
                openFileWithPath(currentFile);
            }
        }
    }


    /**
     * 打开本地文件
     */
    private void openFileWithPath(File file) {
        try {
            // Skips the launch while the activity is stopped or destroyed.
            if (!mIsVisible) {
                return;
            }
            if (null != file) {
                String fileName = file.getName();
                String type = "*/*";
                int index = fileName.lastIndexOf(".");
                if (index > 0) {
                    String end = fileName.substring(index, fileName.length()).toLowerCase(Locale.getDefault());
                    String MIME = Util.getMIME(end);
                    if (MIME != null && !MIME.isEmpty()) {
                        type = MIME;
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, providerString, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, type);
                startActivity(intent);
                // The activity closes once the viewer has been started.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static class that holds the activity weakly, so queued messages do not keep it alive
     * through that reference; the two views are held strongly.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<FileDownLoadActivity> mActivity;
        private TextView mFileNameDesc;
        private CircleProgressBar mCircleProgressBar;

        public ProgressHandler(FileDownLoadActivity activity, TextView tv, CircleProgressBar progressBar) {
            mActivity = new WeakReference<FileDownLoadActivity>(activity);
            this.mFileNameDesc = tv;
            this.mCircleProgressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A success message with a null file is shown as a failure; otherwise the record
                // is saved and the file opened.
                case MESSAGE_SUCCESS: {
                    File file = (File) msg.obj;
                    if (file == null) {
                        if (mFileNameDesc != null) {
                            mFileNameDesc.setText("下载失败");
                        }
                    } else {
                        mActivity.get().saveData();
                        mActivity.get().openFileWithPath(file);
                        mFileNameDesc.setText("下载完成");
                    }
                    break;
                }
                case MESSAGE_PROGRESS:
                    int progress = (Integer) msg.obj;
                    mCircleProgressBar.setProgress(progress);
                    break;
                case MESSAGE_FAIL: {
                    mFileNameDesc.setText("下载失败");
                    break;
                }
                // The background check posts this instead of calling downloadFile directly,
                // because downloadFile updates views and must run on the main thread.
                case MESSAGE_DOWNLOAD:
                    mActivity.get().downloadFile();
                    break;
                case MESSAGE_FINISH:
                    // Carries the reused database record: the UI is marked complete at 100 and the
                    // stored local path is opened without any download.
                    FileDownLoadTable record = (FileDownLoadTable) msg.obj;
                    if (record != null) {
                        if (mActivity.get().mFileNameDesc != null) {
                            mActivity.get().mFileNameDesc.setText("下载完成");
                        }
                        if (mActivity.get().mCircleProgressBar != null) {
                            mActivity.get().mCircleProgressBar.setProgress(100);
                        }
                        if (!StringUtils.isEmpty(record.getLocalpath())) {
                            mActivity.get().currentFile = (new File(record.getLocalpath()));
                            mActivity.get().openFileWithPath(mActivity.get().currentFile);
                        }
                    }
                    break;
            }
        }

    }


    /**
     * 校验文件是否已经下载
     */
    private void checkDownloadFile() {
        // Downloads at once only when both paths are known and the file is missing. If the file
        // exists, or a path is empty, the database is checked on a worker thread.
        if (!StringUtils.isEmpty(localFilePath) && !StringUtils.isEmpty(fileName) && !new File(localFilePath + fileName).exists()) {
            downloadFile();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A version of 0 or less means the table does not exist yet, so there is
                        // nothing to reuse.
                        int vision = LDBHelper.getTableVision(FileDownLoadActivity.this, FileDownLoadTable.class);
                        if (vision <= 0) {
                            mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD);
                        } else {
                            QueryBuilder<FileDownLoadTable, ?> builder = LDBHelper.getQueryBuilder(FileDownLoadActivity.this, FileDownLoadTable.class);
                            if (builder != null) {
                                // Looks up the first record whose url column equals the current
                                // url.
                                builder.where().eq("url", url);
                                FileDownLoadTable table = LDBHelper.queryForFirst(FileDownLoadActivity.this, FileDownLoadTable.class, builder.prepare());
                                if (table != null) {
                                    Date time = table.getTime();
                                    if (time != null) {
                                        Date date = new Date();
                                        // For example, a record saved at 10:00 and checked at
                                        // 11:30 gives 5,400,000 ms, which is over 3,600,000, so it
                                        // is deleted and the file is downloaded again; checked at
                                        // 10:30 it gives 1,800,000 and the record is reused.
                                        long timeDifference = date.getTime() - time.getTime();

                                        //文件过期重新下载
                                        if (timeDifference > EXPIRE_TIME) {
                                            LDBHelper.delete(FileDownLoadActivity.this, FileDownLoadTable.class, table);
                                            mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD);
                                        } else {
                                            Message message = mHandler.obtainMessage();
                                            message.what = MESSAGE_FINISH;
                                            message.obj = table;
                                            mHandler.sendMessage(message);
                                        }
                                    } else {
                                        // A record without a time is treated like a missing one.
                                        mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD);
                                    }
                                } else {
                                    // No record for this url: nothing cached to reuse.
                                    mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD);
                                }
                            } else {
                                mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD);
                            }
                        }
                    } catch (Exception e) {
                        // On an exception no message is posted, so the screen keeps its initial
                        // state.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 下载完成后保存表对象
     */
    private void saveData() {
        // Runs on its own thread because it does database I/O; it is started by the SUCCESS
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int vision = LDBHelper.getTableVision(FileDownLoadActivity.this, FileDownLoadTable.class);
                    if (vision <= 0) {
                        // Creates the table when it is missing; if creation also yields 0 or less,
                        // no record is saved.
                        vision = LDBHelper.createTable(FileDownLoadActivity.this, FileDownLoadTable.class);
                    }
                    if (vision <= 0) {
                        return;
                    }
                    QueryBuilder<FileDownLoadTable, ?> builder = LDBHelper.getQueryBuilder(FileDownLoadActivity.this, FileDownLoadTable.class);
                    if (builder != null) {
                        builder.where().eq("url", url);
                        FileDownLoadTable oldRecord = LDBHelper.queryForFirst(FileDownLoadActivity.this, FileDownLoadTable.class, builder.prepare());
                        // Removes any earlier record for this url before inserting, so this method
                        // leaves at most one record per url.
                        if (oldRecord != null) {
                            LDBHelper.delete(FileDownLoadActivity.this, FileDownLoadTable.class, oldRecord);
                        }
                    }
                    FileDownLoadTable obj = new FileDownLoadTable();
                    // Each record gets a new random UUID as its id.
                    obj.setId(UUID.randomUUID().toString());
                    //本地路径
                    obj.setLocalpath(localFilePath + fileName);
                    obj.setName(fileName);
                    obj.setShowname(showName);
                    obj.setNamepath(namePath);
                    obj.setUrl(url);
                    // This timestamp is what checkDownloadFile compares against EXPIRE_TIME.
                    obj.setTime(new Date());
                    if (currentFile != null) {
                        // The MD5 is left unset when currentFile is null or the hash comes back
                        // empty.
                        String md5 = ZipUtil.getFileMD5(currentFile);
                        if (StringUtils.isEmpty(md5) == false) {
                            obj.setMd5(md5);
                        }
                    }
                    LDBHelper.create(FileDownLoadActivity.this, FileDownLoadTable.class, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing leaves the flag true; only onStop and onDestroy clear it.
        mIsVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsVisible = true;
    }
}
