/*
 * Handles the camera result. A missing data URI produces state 0 with the take-photo failure text.
 * Otherwise the photo URI is either handed to the crop flow or returned under "localId".
 */
package com.quarador.android.web.bridge;

import android.content.Intent;
import android.net.Uri;

import com.quarador.android.jssdk.Response;
import com.quarador.android.result.OnActivityResultListener;
import com.quarador.android.web.R;
import com.quarador.android.web.a.util.ResourceUtils;

class TakePhotoResultListener implements OnActivityResultListener {

    /**
     * The callback id and options come from the task, which stores a bare int id rather than a
     * Request.
     */
    final TakePhotoStartTask task;

    TakePhotoResultListener(TakePhotoStartTask task) {
        this.task = task;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Uri resultUri = data.getData();

        if (resultUri == null) {
            Response.create(task.callbackId)
                    .state(0)
                    .desc(ResourceUtils.getString(R.string.take_failed_to_get))
                    .notify(task.bridge.getWebView());
        } else {

            // With crop set, the reply is left to the crop step, which is given the same
            // callbackId and the photo URI.
            if (task.options.crop) {
                task.bridge.startCrop(task.callbackId, resultUri, task.options);
            } else {
                Response.create(task.callbackId)
                        .result(resultUri.toString(), "localId")
                        .notify(task.bridge.getWebView());
            }
        }
    }
}
