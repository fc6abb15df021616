/*
 * Records a video with the system camera into a given file or a generated one in the movies
 * folder, after checking camera and storage write permissions. start handles the permission
 * result, and startCapture sets the output URI on the reused intent and launches it through
 * ActivityOnResult. The result goes straight to the listener. Denied permissions end in
 * notifyCancel with RESULT_CANCELED and an empty intent.
 */
package com.quarador.android.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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
 * <p>Description: 视频拍摄 </p>
 */

public final class VideoCapture {
    private final Intent intent;
    private OnActivityResultListener listener;
    /**
     * Kept after it is first generated, so later recordings with the same object reuse this file.
     */
    private File file;

    VideoCapture(OnActivityResultListener listener) {
        // The cast selects the File constructor, which builds the intent, and the listener is set
        // afterwards.
        this((File) null);
        this.listener = listener;
    }

    VideoCapture(File file) {
        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        this.file = file;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onActivityResult(Activity.RESULT_CANCELED, new Intent());
        }
    }

    private void startCapture(FragmentActivity activity) {
        if (file == null) {
        	//若为空则创建新的文件
            file = new File(AlbumStorage.getDirectory(activity, Environment.DIRECTORY_MOVIES),
                    String.format(Locale.CHINA, "movie_%d.mp4", System.currentTimeMillis()));
        }
        //file转换成uri
        Uri uri = FileUriHelper.getUri(activity, file);
        // EXTRA_OUTPUT is replaced on each start, so the intent always points at the current file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Unlike CameraCapture, this passes the result intent on unchanged, so its data is
        // whatever the camera app returns.
        ActivityOnResult.from(activity).onResult(listener).to(intent);
    }

    public VideoCapture onResult(OnActivityResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 启动视频拍摄
     */
    public void start(final FragmentActivity activity) {
        RequestPermission.of(activity)
                .onResult(new OnPermissionResultListener() {
                    @Override
                    public void onResult(IResult result) {
                        if (result.isGranted()) {
                            // Recording starts only when both grant checks pass. Otherwise,
                            // settings may open when IResult reports the permission as closed, and
                            // then the listener gets a cancel.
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
	
}
