/*
 * Forwards a crop request to the bridge. It passes the request's callback id, the source URI and
 * the crop options to startCrop, so the crop result goes to that same web callback.
 */
package com.quarador.android.web.bridge;

import android.net.Uri;

import com.quarador.android.jssdk.Request;
import com.quarador.android.web.a.model.CropImage;

class CropStartTask implements Runnable {

    final WebBridge  bridge;
    final Request    request;
    final Uri        uri;
    final CropImage  options;

    CropStartTask(WebBridge bridge, Request request, Uri uri, CropImage options) {
        this.bridge = bridge;
        this.request = request;
        this.uri = uri;
        this.options = options;

    }

    @Override
    public void run() {
        bridge.startCrop(request.getCallbackId(), uri, options);
    }
}
