/*
 * Lets Weex pages open a video player by firing an implicit intent that carries the video URL and
 * title as extras.
 */
package com.solmera.app.module;

import android.content.Intent;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class VideoModule extends WXModule {
    @JSMethod(uiThread = true)
    public void playeVideo(String videoUrl, String title) {
        // A null or empty URL starts nothing.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            Intent it = new Intent();
            it.setAction("com.quarador.weex.stander.videoActivity");
            it.putExtra("videoUrlKey", videoUrl);
            it.putExtra("videoTitleKey", title);
            mWXSDKInstance.getContext().startActivity(it);
        }

    }
}
