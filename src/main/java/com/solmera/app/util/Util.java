/*
 * Static helpers for image files, Base64 conversion, MIME lookup, screen metrics and debug logging
 * of network calls. The image helpers work as a chain: getSampleSize picks the decode scale for
 * getImageFromUri and getimage, and toJpeg shrinks the output for both compressImage and
 * file2Base64. save2DebugDB writes LogBean rows that LogInfoActivity reads back.
 */
package com.solmera.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.quarador.android.database.LDBHelper;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.log.LogBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Util {

    /*图片大小上限(KB)*/
    private static final int IMAGE_MAX_SIZE = 1024;

    /**
     * 在应用的外部Pictures目录下新建一个空的jpg文件（无外部存储时用内部files目录）
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // createTempFile adds a random part after the prefix, so two calls within the same second
        // still get distinct names.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getPath());
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }

    /**
     * 按屏幕大小缩小采样读取Uri指向的图片，读取失败返回null
     */
    public static Bitmap getImageFromUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            // The first pass decodes only the bounds, with no pixels; it consumes the stream, so a
            // fresh stream is opened for the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = getSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the second stream; the first was closed explicitly before it was replaced.
            close(in);
        }
    }

    /**
     * 按屏幕大小缩小采样读取本地图片，读取失败返回null
     */
    public static Bitmap getimage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If decoding fails the bounds come back as -1, the sample size stays 1, and the second
        // decode returns null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 长边不超过1920，短边不超过1080的2的幂采样率
    private static int getSampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int size = 1;
        // Example: 4000x3000 needs size 4, because at size 2 the long side of 2000 still exceeds
        // 1920, while at 4 the sides of 1000 and 750 fit.
        while (longSide / size > 1920 || shortSide / size > 1080) {
            size *= 2;
        }
        return size;
    }

    /**
     * 压缩为不超过IMAGE_MAX_SIZE KB的jpg并写入文件
     */
    public static void compressImage(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(toJpeg(bitmap, IMAGE_MAX_SIZE));
            out.flush();
        } catch (IOException e) {
            // Write failures are logged and not rethrown.
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    // 质量每次减10，直到不超过maxKB或质量到10
    private static byte[] toJpeg(Bitmap bitmap, int maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The size test uses whole kilobytes, so up to maxKB*1024+1023 bytes pass; at quality 10
        // the result is returned whatever its size.
        while (baos.size() / 1024 > maxKB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 文件内容转Base64（不换行）。超过maxKB的图片先压缩为不超过maxKB的jpg；读取失败返回null
     */
    public static String file2Base64(String path, int maxKB) {
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            // Any file type is checked here; a non-image over the limit decodes to null, and its
            // original bytes are encoded unchanged.
            if (data.length / 1024 > maxKB) {
                Bitmap bitmap = getimage(path);
                if (bitmap != null) {
                    data = toJpeg(bitmap, maxKB);
                    // The bitmap exists only for this encoding, so recycle frees its pixel memory
                    // right away.
                    bitmap.recycle();
                }
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把Uri指向的内容复制到本地路径path
     */
    public static void copyUriFile(Context context, Uri uri, String path) throws IOException {
        // openInputStream can return null, which is turned into an IOException here; the copying
        // itself is left to the library helper.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        com.quarador.mobile.util.Util.copyStream(in, path);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return com.quarador.mobile.util.Util.dip2px(context, dpValue);
    }

    /**
     * 由后缀名（如".pdf"）取MIME类型，未知时返回null
     */
    public static String getMIME(String end) {
        if (end == null) {
            return null;
        }
        // Example: ".PDF" becomes "pdf", which MimeTypeMap maps to application/pdf.
        String ext = end.startsWith(".") ? end.substring(1) : end;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.getDefault()));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimen status_bar_height; if the resource id is not found, the
        // height is 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 调试模式（isDebugModeKey）下把一次网络请求记为类型"1"的日志：title为url/serviceName，
     * message为请求参数，otherString为返回结果（失败时为null）。数据库操作在新线程中进行。
     */
    public static void save2DebugDB(final Context context, final String url, final String serviceName, final String params, final Object result) {
        // Logging runs only when the boolean preference isDebugModeKey is true; a null context
        // also skips it.
        if (context == null || !PrefUtils.getBoolean(context, "isDebugModeKey", false)) {
            return;
        }
        // Strings and null pass through as they are; any other object is serialized to JSON with
        // fastjson on the calling thread, before the worker starts.
        final String resultString = (result == null || result instanceof String) ? (String) result : JSON.toJSONString(result);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A value of zero or below is treated as a missing table. One creation attempt
                // follows, and the row is written only if that attempt reports a value above zero.
                int vision = LDBHelper.getTableVision(context, LogBean.class);
                if (vision <= 0) {
                    vision = LDBHelper.createTable(context, LogBean.class);
                }
                if (vision > 0) {
                    LogBean logBean = new LogBean();
                    logBean.setType("1");
                    logBean.setId(UUID.randomUUID().toString());
                    logBean.setTitle(url + "/" + serviceName);
                    logBean.setMessage(params);
                    logBean.setOtherString(resultString);
                    // The pattern gives a local timestamp with milliseconds and a numeric zone
                    // offset such as +0800; a new SimpleDateFormat per call means no formatter is
                    // shared between threads.
                    logBean.setDateString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
                    LDBHelper.create(context, LogBean.class, logBean);
                }
            }
        });
        thread.start();
    }
}
