/*
 * Opens the app's GalleryActivity for choosing pictures once read storage permission is granted.
 * It passes the options object as an intent extra and routes the result to the listener through
 * ActivityOnResult. withCount changes the options before launch. On denial, the settings dialog
 * may be shown and the listener receives RESULT_CANCELED with an empty intent.
 */
package com.quarador.android.album;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.quarador.android.album.internal.gallery.AlbumParams;
import com.quarador.android.album.internal.gallery.GalleryActivity;
import com.quarador.android.permission.IResult;
import com.quarador.android.permission.OnPermissionResultListener;
import com.quarador.android.permission.RequestPermission;
import com.quarador.android.result.ActivityOnResult;
import com.quarador.android.result.OnActivityResultListener;

/**
 * <p>Description: 相册选择器 </p>
 */

public final class GalleryPicker {
    private final OnActivityResultListener listener;
    /**
     * Mutable options sent to GalleryActivity; changes to them take effect only if made before the
     * permission result starts the gallery.
     */
    private final AlbumParams options;

    GalleryPicker(OnActivityResultListener listener) {
        this.listener = listener;
        this.options = AlbumParams.create();
    }
    
    /**
     * <p>功能: 创建界面跳转Intent</p> 
     * @param context
     * @return
     */
    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("extra_album_params", options);
        return intent;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onActivityResult(Activity.RESULT_CANCELED, new Intent());
        }
    }
    
    private void startGallery(final FragmentActivity activity) {
        ActivityOnResult.from(activity)
                .onResult(listener)
                .to(createIntent(activity));
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE, and the gallery opens only when it is granted.
     */
    public void to(final FragmentActivity activity) {
        RequestPermission.of(activity)
                .onResult(new OnPermissionResultListener() {
                    @Override
                    public void onResult(IResult result) {
                        if (result.isGranted()) {
                            startGallery(activity);
                        } else {
                            if (result.isClosed()) {
                                result.showSettingDialog();
                            }
                            notifyCancel();
                        }
                    }
                }).check(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Sets the count field of the options; call it before to so the value is in the intent.
     */
    public GalleryPicker withCount(int count) {
        options.count = count;
        return this;
    }
}
