/*
 * Replies to a web request with the current clipboard text under the "data" key. When the
 * clipboard helper returns null, it sends a bare state-0 response instead.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.Response;
import com.quarador.android.web.a.util.ClipboardUtils;

class ChooseDataTask implements Runnable {

    final WebBridge bridge;
    final Request   request;

    ChooseDataTask(WebBridge bridge, Request request) {
        this.bridge = bridge;
        this.request = request;
    }

    @Override
    public void run() {
        String data = ClipboardUtils.getClipboardText();

        // Only "\n" characters are removed, so "a\nb" is sent as "ab" while any "\r" stays.
        if (data != null) {
            Response.create(request.getCallbackId())
                    .result(data.replace("\n", ""), "data")
                    .notify(bridge.getWebView());
        } else {
            Response.create(request.getCallbackId())
                    .state(0)
                    .notify(bridge.getWebView());
        }
    }
}
