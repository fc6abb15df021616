/*
 * Small Android helpers for screen metrics, asset lookup, recursive deletion and file copying.
 * copyFile funnels into copyStream, which closes both streams it works with.
 */
package com.quarador.mobile.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * assets根目录下是否有该文件
     */
    public static boolean assetsExistWithFileName(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件夹及其下所有文件
     */
    public static void delDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error. In that case a plain file
        // skips the loop and is removed by the final delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    delDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // The directory itself goes last because File.delete removes only an empty directory.
        dir.delete();
    }

    public static void delFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 复制文件，目标文件存在时覆盖
     */
    public static void copyFile(File source, File dest) throws IOException {
        // If dest cannot be opened, copyStream still closes the input stream created here.
        copyStream(new FileInputStream(source), dest.getPath());
    }

    /**
     * 把输入流写到path（存在时覆盖），结束后关闭输入流
     */
    public static void copyStream(InputStream in, String path) throws IOException {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, which is how an existing target gets
            // overwritten.
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Closing in is part of this method's contract, so callers must not reuse the stream
            // they pass.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
