/*
 * Copies the given path string to the clipboard and reports the outcome to the web callback. It
 * sends state 1 when copyToClipboard returns true and state 0 otherwise.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.Response;
import com.quarador.android.web.a.util.ClipboardUtils;

class StateCheckTask implements Runnable {

    final WebBridge bridge;
    final Request   request;
    final String    path;

    StateCheckTask(WebBridge bridge, String path, Request request) {
        this.bridge = bridge;
        this.path = path;
        this.request = request;
    }

    @Override
    public void run() {

        // Neither reply carries data, so the page learns only whether the copy succeeded.
        if (ClipboardUtils.copyToClipboard(path)) {
            Response.create(request.getCallbackId())
                    .state(1)
                    .notify(bridge.getWebView());
        } else {
            Response.create(request.getCallbackId())
                    .state(0)
                    .notify(bridge.getWebView());
        }
    }
}
