/*
 * Starts the album's camera capture on the bridge's activity. A TakePhotoResultListener bound to
 * this task sends the photo URI to callbackId, through cropping first if the options ask for it.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.album.Album;
import com.quarador.android.web.a.model.CropImage;

class TakePhotoStartTask implements Runnable {

    final WebBridge bridge;
    final CropImage options;
    final int       callbackId;

    TakePhotoStartTask(WebBridge bridge, int callbackId, CropImage options) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.options = options;
    }

    @Override
    public void run() {
        Album.takeOf(new TakePhotoResultListener(this)).start(bridge.getActivity());
    }
}
