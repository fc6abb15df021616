/*
 * Opens the album's image preview on the bridge's activity, passing the PhotoSet's current value
 * and its URL list. No response is sent to the web page.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.album.Album;
import com.quarador.android.web.a.model.PhotoSet;

class PreviewStartTask implements Runnable {

    final WebBridge bridge;
    final PhotoSet  options;

    PreviewStartTask(WebBridge bridge, PhotoSet options) {
        this.bridge = bridge;
        this.options = options;
    }

    @Override
    public void run() {
        Album.previewOf(options.getCurrent(), options.getUrls()).start(bridge.getActivity());
    }
}
