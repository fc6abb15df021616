/*
 * Delivers JSON to a WebView through JsInvoker in a single call, or splits it into chunk URLs
 * through JsChunkSender when it is longer than a size threshold.
 */
package com.quarador.android.jssdk.chunk;

import android.webkit.WebView;

import com.quarador.android.jssdk.Response;
import com.quarador.android.jssdk.web.JsInvoker;

public final class ChunkSender {

    public static void send(Response response, WebView receiver) {
        send(response.toJson(), receiver);
    }

    public static void send(String json, int mb, WebView receiver) {
        int chunkSize;
        // The threshold counts characters. An mb of 12, which the other overloads always pass,
        // gives 512000; any other value gives mb*1024/2, so mb=4 gives 2048.
        switch (mb) {
            case 12: chunkSize = 500 * 1024; break;
            default: chunkSize = mb * 1024 / 2;  break;
        }
        if (json.length() > chunkSize) {
            new JsChunkSender(json, json.length(), chunkSize).send(receiver);
        } else {
            JsInvoker.invoke(receiver, json);
        }
    }

    public static void send(String json, WebView receiver) {
        send(json, 12, receiver);
    }
}
