/*
 * Downloads a URL to a file through one shared OkHttpClient held by a lazily created singleton.
 * download builds the request on the caller's thread and then enqueues it. The callback streams
 * the body into a temporary file, reports percent changes, renames the file into place, and
 * reports either success or failure once.
 */
package com.solmera.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用okhttp异步下载文件到saveDir/fileName。回调在okhttp的工作线程上。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one client.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 先写到fileName.tmp，完成后改名，失败时删除临时文件。进度为0-100，服务器不给长度时不报进度。
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            // A malformed URL makes the builder throw; that failure is reported synchronously on
            // the caller's thread, not from the callback.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                File file = new File(dir, fileName);
                File tmp = new File(dir, fileName + ".tmp");
                InputStream is = null;
                OutputStream fos = null;
                boolean success = false;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException naming the code
                    // and URL, and it goes through the same cleanup and failure path.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir.getPath());
                    }
                    long total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int len;
                    long sum = 0;
                    int lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Only whole percents are reported, and only when the value changes:
                            // with a total of 10000, the first 8192-byte read reports 81.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    // Nulling the stream after closing it keeps the finally block from closing it
                    // a second time.
                    fos = null;
                    if (file.exists()) {
                        // The existing target is removed first because renameTo can fail when the
                        // destination already exists.
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot rename to " + file.getPath());
                    }
                    // Set only after the rename succeeds, so success is never reported for a
                    // partial file.
                    success = true;
                } catch (Exception e) {
                    // Any exception, including one thrown by the listener's onDownloading, deletes
                    // the temp file and is reported as a failure.
                    tmp.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response.close();
                }
                // Called after the streams and response are closed and outside the try, so an
                // exception from onDownloadSuccess is not turned into a download failure.
                if (success) {
                    listener.onDownloadSuccess(file);
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
