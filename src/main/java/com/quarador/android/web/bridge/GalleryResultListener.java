/*
 * Handles the single-image gallery result. With no data URI it sends state 0 and the gallery
 * failure text. Otherwise it either hands the image to the crop flow or returns its URI under
 * "localId".
 */
package com.quarador.android.web.bridge;

import android.content.Intent;
import android.net.Uri;

import com.quarador.android.jssdk.Response;
import com.quarador.android.result.OnActivityResultListener;
import com.quarador.android.web.R;
import com.quarador.android.web.a.util.ResourceUtils;

class GalleryResultListener implements OnActivityResultListener {

    final GalleryStartTask task;

    GalleryResultListener(GalleryStartTask task) {
        this.task = task;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Uri fileUri = data.getData();

        if (fileUri == null) {
            Response.create(task.request.getCallbackId())
                    .state(0)
                    .desc(ResourceUtils.getString(R.string.gallery_failed_to_get))
                    .notify(task.bridge.getWebView());
        } else {

            // When crop is requested, no reply is sent here. The reply is left to the crop step,
            // which gets the same callback id and the picked URI.
            if (task.options.crop) {
                task.bridge.startCrop(task.request.getCallbackId(), fileUri, task.options);
            } else {
                Response.create(task.request.getCallbackId())
                        .result(fileUri.toString(), "localId")
                        .notify(task.bridge.getWebView());
            }
        }
    }
}
