package com.quarador.android.jssdk.chunk;

import android.webkit.WebView;

import com.quarador.android.jssdk.web.JsInvoker;

final class JsChunkSender extends ChunkSenderBase {

    JsChunkSender(String json, int size, int capacity) {
        super(json, size, capacity);
    }

    @Override
    protected void sendChunks(WebView receiver, Chunk[] chunks) {
        // Chunks are sent in array order, one JsInvoker call each.
        for (Chunk chunk : chunks) JsInvoker.invoke(receiver, chunk.toUrl());
    }
}
