/*
 * Takes a photo with the system camera after asking for camera and storage write permissions,
 * saving it to a given file or to a generated one in the pictures folder. start asks for the
 * permissions, and startCapture builds the output URI and launches the camera through
 * ActivityOnResult. The inner result handler then forwards the outcome to the listener set at
 * construction or through onResult. Denied permissions lead to notifyCancel, which reports
 * RESULT_CANCELED with an empty intent.
 */
package com.quarador.android.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.quarador.android.permission.IResult;
import com.quarador.android.permission.OnPermissionResultListener;
import com.quarador.android.permission.RequestPermission;
import com.quarador.android.result.ActivityOnResult;
import com.quarador.android.result.OnActivityResultListener;

import java.io.File;
import java.util.Locale;

/**
 * <p>Description: 相机拍照 </p>
 */

public abstract class CameraCapture {
    private OnActivityResultListener listener;
    /**
     * Output file; once startCapture generates it, it is kept, so later captures with this object
     * write to the same file.
     */
    private File file;

    /**
     * Each constructor sets only one field. A FileCameraCapture gets its listener through
     * onResult.
     */
    CameraCapture(OnActivityResultListener listener) {
        this.listener = listener;
    }

    CameraCapture(File file) {
        this.file = file;
    }
    
    /**
     * Returns this so it can be chained before start; a listener set after the result arrives is
     * not notified.
     */
    public CameraCapture onResult(OnActivityResultListener listener) {
        this.listener = listener;
        return this;
    }

    private Intent createIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onActivityResult(Activity.RESULT_CANCELED, new Intent());
        }
    }

    private void startCapture(final FragmentActivity activity) {
        if (file == null) {
            // The name is camera_ followed by the current time in milliseconds; for example, time
            // 1234 gives camera_1234.jpg.
            file = new File(AlbumStorage.getPicturesDir(activity),
                    String.format(Locale.CHINA, "camera_%d.jpg", System.currentTimeMillis()));
        }

        // The camera app receives a FileProvider content URI on Android N and later, and a file
        // URI before that.
        Uri uri = FileUriHelper.getUri(activity, file);
        ActivityOnResult.from(activity).onResult(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (listener != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // On success the caller receives a file URI of the output file, not the
                        // provider URI handed to the camera, which may answer with no intent.
                        listener.onActivityResult(resultCode, (data != null ? data : new Intent()).setData(Uri.fromFile(file)));
                    } else {
                        listener.onActivityResult(resultCode, data);
                    }
                }
            }
        }).to(createIntent(uri));
    }
    
    /**
     * <p>Description: 打开相机</p>
     * @param activity
     */
    public void start(final FragmentActivity activity) {
        // Each denial path may open the settings dialog when IResult reports the permission as
        // closed, then calls notifyCancel so the listener still hears back.
        RequestPermission.of(activity)
                .onResult(new OnPermissionResultListener() {
                    @Override
                    public void onResult(IResult result) {
                        if (result.isGranted()) {
                            // The camera opens only when both the overall grant check and this
                            // check with argument 1 pass.
                            if (result.isGranted(1)) {
                                startCapture(activity);
                            } else {
                                if (result.isClosed(1)) {
                                    result.showSettingDialog();
                                }
                                notifyCancel();
                            }
                        } else {
                            if (result.isClosed()) {
                                result.showSettingDialog();
                            }
                            notifyCancel();
                        }
                    }
                }).check(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Writes to the file given by the caller; its listener comes from onResult.
     */
    public static final class FileCameraCapture extends CameraCapture {

        FileCameraCapture(File output) {
            super(output);
        }
        
    }

    /**
     * Leaves the file null so that startCapture generates one.
     */
    public static final class ListenerCameraCapture extends CameraCapture {

        ListenerCameraCapture(OnActivityResultListener listener) {
            super(listener);
        }
        
    }
}
