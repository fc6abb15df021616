/*
 * Picks the folder where captured media is saved. When external storage is mounted, that is a
 * subfolder named after the app label inside the shared public directory for the requested type;
 * otherwise it is an "album" folder in the app's private files directory. getPicturesDir and
 * getDirectory are the two entry points, and both go through getAlbumDir.
 */
package com.quarador.android.album;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * <p>Description: Storage Path </p>
 */

final class AlbumStorage {
    private static File getAlbumDir(Context context, String dirType) {
        if (isStorageMounted()) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(dirType), getAppLabel(context));
            if (!dir.exists()) {
                // mkdir creates only the last folder level and its result is not checked, so the
                // returned directory may still be absent.
                dir.mkdir();
            }
            return dir;
        } else {
            // This fallback folder is returned without being created.
            return new File(context.getApplicationContext().getFilesDir(), "album");
        }
    }

    private static String getAppLabel(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String) pm.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the name "album" when the package cannot be found.
            return "album";
        }
    }

    private static boolean isStorageMounted() {
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    
    /**
     * <p>功能: 获取图片目录</p> 
     * @param context
     * @return
     */
    static File getPicturesDir(Context context) {
        return getAlbumDir(context, Environment.DIRECTORY_PICTURES);
    }
    
    /**
     * <p>功能: 获取指定类型的目录</p> 
     * @param context
     * @param type
     * @return
     */
    static File getDirectory(Context context,String type){
    	return getAlbumDir(context,type);
    }
    

}
