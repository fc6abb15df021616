/*
 * Base for simple requests to system apps. Each subclass fixes the intent action and extras, and
 * start launches the intent through ActivityOnResult with the current listener.
 */
package com.quarador.android.album;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.quarador.android.result.ActivityOnResult;
import com.quarador.android.result.OnActivityResultListener;

/**
 * <p>Description: 请求系统应用的Intent附带一个监听回调</p>
 */

public abstract class IntentRequest {

    final Intent intent;
    OnActivityResultListener listener;

    /**
     * Private, so only the nested classes can extend this type.
     */
    private IntentRequest(OnActivityResultListener listener, String action) {
        this.listener = listener;
        intent = new Intent(action);
    }

    /**
     * Final, so every subclass launches the same way; a null listener is passed on as it is.
     */
    public final void start(FragmentActivity activity) {
        ActivityOnResult.from(activity).onResult(listener).to(intent);
    }

    /**
     * 录音
     */
    public static final class RecordSoundRequest extends IntentRequest {
        /**
         * Uses the sound recording action with no extras, and the listener can only be given here.
         */
        RecordSoundRequest(OnActivityResultListener listener) {
            super(listener, MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
    }
    
    /**
     * <p>Description: 音频选择器 </p>
     */
    public static final class AudioPicker extends IntentRequest {

        AudioPicker(OnActivityResultListener listener) {
            super(listener, Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
        }

        /**
         * Leaves the listener null until onResult is called.
         */
        AudioPicker(String mimeType) {
            super(null, Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
        }

        public AudioPicker onResult(OnActivityResultListener listener) {
            this.listener = listener;
            return this;
        }
    }


}
