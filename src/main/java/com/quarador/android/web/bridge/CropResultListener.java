/*
 * Handles the crop screen's activity result. It replies to the web callback with the cropped image
 * URI under "localId", or with state 0 and the crop-failure text when the intent carries no data
 * URI.
 */
package com.quarador.android.web.bridge;

import android.content.Intent;
import android.net.Uri;

import com.quarador.android.jssdk.Response;
import com.quarador.android.result.OnActivityResultListener;
import com.quarador.android.web.R;
import com.quarador.android.web.a.util.ResourceUtils;

class CropResultListener implements OnActivityResultListener {

    final WebBridge bridge;
    /**
     * Only an int id is kept, not the Request, which matches the id that startCrop receives.
     */
    final int       callbackId;

    CropResultListener(WebBridge bridge, int callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {

        // The outcome depends only on the intent's data URI; resultCode is not read.
        Uri resultUri = data.getData();

        if (resultUri == null) {
            Response.create(callbackId)
                    .state(0)
                    .desc(ResourceUtils.getString(R.string.crop_failed))
                    .notify(bridge.getWebView());
        } else {
            Response.create(callbackId)
                    .result(resultUri.toString(), "localId")
                    .notify(bridge.getWebView());
        }
    }
}
