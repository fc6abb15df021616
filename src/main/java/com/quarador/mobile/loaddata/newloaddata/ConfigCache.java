/*
 * Stores and reads response text per url as files in the app cache directory. setUrlCache writes
 * the text in UTF-8 under a name derived from the url; getUrlCache finds the same file, treats it
 * as missing once its age passes the limit for the current network state, and otherwise returns
 * its contents decoded as UTF-8. Both go through getCacheFile, so they agree on the path.
 */
package com.quarador.mobile.loaddata.newloaddata;

import android.content.Context;

import com.quarador.mobile.util.IntenetUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 按url缓存请求结果：文件放在应用缓存目录下的 cacheDic 中，
 * WIFI下超过 wifiTimeOut、其他网络下超过 mobileTimeOut（毫秒）即视为过期
 */
public class ConfigCache {

    public static String getUrlCache(String url, String cacheDic, Context context, long mobileTimeOut, long wifiTimeOut) {
        File file = getCacheFile(url, cacheDic, context);
        if (file == null || !file.exists()) {
            return null;
        }
        // The age comes from the file's modification time, which setUrlCache renews on each write.
        long age = System.currentTimeMillis() - file.lastModified();
        // Network state 1 selects wifiTimeOut and any other state mobileTimeOut; with the manager
        // defaults of 300000 and 3600000 ms, a 10-minute-old file is expired on state 1 but still
        // served otherwise.
        long timeOut = IntenetUtil.getNetworkState(context) == 1 ? wifiTimeOut : mobileTimeOut;
        // A negative age, meaning a modification time in the future, counts as expired too.
        if (age < 0 || age > timeOut) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(fis);
        }
    }

    public static void setUrlCache(String data, String url, String cacheDic, Context context) {
        File file = getCacheFile(url, cacheDic, context);
        if (file == null || data == null) {
            return;
        }
        // The subfolder may not exist yet, and FileOutputStream cannot create it.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    private static File getCacheFile(String url, String cacheDic, Context context) {
        if (url == null || context == null) {
            return null;
        }
        File dir = cacheDic == null ? context.getCacheDir() : new File(context.getCacheDir(), cacheDic);
        // nameUUIDFromBytes is deterministic, so the same url always maps to the same file name;
        // the url bytes use the platform default charset.
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
