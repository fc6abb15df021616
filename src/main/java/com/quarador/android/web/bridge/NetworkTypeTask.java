/*
 * Replies to a web request with a network type string under the "networkType" key and state 1.
 */
package com.quarador.android.web.bridge;

import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.Response;

class NetworkTypeTask implements Runnable {

    final WebBridge bridge;
    final String    networkType;
    final Request   request;

    /**
     * The type string is fixed when the task is built, so the reply carries that value, not one
     * read when run() executes.
     */
    NetworkTypeTask(WebBridge bridge, Request request, String networkType) {
        this.bridge = bridge;
        this.request = request;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        Response.create(request.getCallbackId())
                .result(networkType, "networkType")
                .state(1)
                .notify(bridge.getWebView());
    }
}
