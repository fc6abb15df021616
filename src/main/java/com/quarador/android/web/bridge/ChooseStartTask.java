/*
 * Opens the album's multi-select chooser on the bridge's activity, capped at the count from the
 * request options. A ChooseResultListener holding this task later sends the chosen paths to the
 * request's callback.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.album.Album;
import com.quarador.android.jssdk.Request;
import com.quarador.android.web.a.model.CountConfig;

class ChooseStartTask implements Runnable {

    final WebBridge   bridge;
    final Request     request;
    final CountConfig options;

    ChooseStartTask(WebBridge bridge, Request request, CountConfig options) {
        this.bridge = bridge;
        this.request = request;
        this.options = options;
    }

    @Override
    public void run() {
        Album.chooseOf(new ChooseResultListener(this)).withCount(options.getCount()).to(bridge.getActivity());

    }
}
