/*
 * Saves a remote image into the app's external Pictures folder. loadImg has Glide download the URL
 * to a file, and saveToAlbum then copies that file under a name built from the current time. It
 * then asks the media scanner to index the copy and shows a toast.
 */
package com.quarador.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarador.mobile.util.ToastUtils;
import com.quarador.mobile.util.Util;

import java.io.File;

/**
 * 文件工具类
 */

public class FileUtils {

    /**
     * 下载图片并保存到系统图片
     */
    public static void loadImg(final Context context,String imgUrl){
        // Only onResourceReady is overridden, so a failed download ends with nothing saved and no
        // message.
        Glide.with(context)
                .load(imgUrl)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        // resource is the file Glide downloaded; saveToAlbum copies it and leaves
                        // that file where it is.
                        saveToAlbum(context,resource);
                    }
                });
    }

    /**
     * 将文件保存到相册
     */
    public static void saveToAlbum(Context activity, File sourceFile) {

        try {

            // getExternalFilesDir returns null when external storage is unavailable; the
            // NullPointerException that follows is caught below, and nothing is saved.
            File file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
            if (!file.exists()) {
                file.mkdirs();
            }
            // Names differ only by the millisecond, in the form image_<millis>.jpg, and the .jpg
            // suffix is used whatever the source format.
            File picture = new File(file, "image_"+System.currentTimeMillis()+".jpg");
            Util.copyFile(sourceFile, picture);
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picture));
            // The scanner broadcast makes the copy visible to gallery apps.
            activity.sendBroadcast(intent);
            // Reached only if copyFile returns without throwing.
            ToastUtils.showToast(activity, "图片保存到相册成功！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
