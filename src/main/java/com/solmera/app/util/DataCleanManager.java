/*
 * Measures and empties the app's internal cache directory and, only while external storage is
 * mounted, its external cache directory, walking each tree recursively. Sizes are summed in bytes
 * and formatted as short text with a binary unit.
 */
package com.solmera.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部cache目录和外部cache目录）的大小与清理
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 删除两个cache目录下的所有内容，目录本身保留
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as zero, which covers an absent external cache directory.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                size += getFolderSize(files[i]);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Children are handled first so that each directory is empty when delete is called
                // on it; File.delete does not remove a non-empty directory.
                deleteContents(files[i]);
                files[i].delete();
            }
        }
    }

    /**
     * 如"0K"、"12KB"、"1.2MB"（最多两位小数）
     */
    private static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        // Anything under 1024 bytes shows as "0K"; 1536 bytes gives 1.5 and "1.5KB", and 1048576
        // bytes gives 1 after one division and "1MB".
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kiloByte;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // toPlainString avoids the exponent form that stripTrailingZeros produces for values such
        // as 100, which would otherwise print as 1E+2.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }
}
