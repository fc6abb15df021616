package com.quarador.android.album;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.quarador.android.result.ActivityOnResult;
import com.quarador.android.result.OnActivityResultListener;

/**
 * <p>Description: 视频选择器 </p>
 */

public final class VideoPicker {

    private final Intent intent;
    private OnActivityResultListener listener;

    VideoPicker(OnActivityResultListener listener) {
        this("video/*");
        this.listener = listener;
    }

    /**
     * When called directly, it leaves the listener null until onResult sets one.
     */
    VideoPicker(String mimeType) {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
    }

    public VideoPicker onResult(OnActivityResultListener listener) {
        this.listener = listener;
        return this;
    }
    
    public void start(FragmentActivity activity) {
        // Each call launches the same intent again.
        ActivityOnResult.from(activity).onResult(listener).to(intent);
    }
    
}
