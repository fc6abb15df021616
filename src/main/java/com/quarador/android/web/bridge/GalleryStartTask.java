/*
 * Opens the album gallery picker on the bridge's activity. The GalleryResultListener it registers
 * is bound to this task and later reads the task's request and crop options.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.album.Album;
import com.quarador.android.jssdk.Request;
import com.quarador.android.web.a.model.CropImage;

class GalleryStartTask implements Runnable {

    final WebBridge  bridge;
    final Request    request;
    final CropImage  options;

    GalleryStartTask(WebBridge bridge, Request request, CropImage options) {
        this.bridge = bridge;
        this.request = request;
        this.options = options;

    }

    @Override
    public void run() {
        Album.galleryOf(new GalleryResultListener(this)).start(bridge.getActivity());
    }
}
