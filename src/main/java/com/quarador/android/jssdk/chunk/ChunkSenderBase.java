package com.quarador.android.jssdk.chunk;

import android.webkit.WebView;

abstract class ChunkSenderBase {
    private Chunk[] chunks;

    ChunkSenderBase(String json, int size, int capacity) {
        split(json, size, capacity);
    }

    private void split(String json, int size, int capacity) {
        // Example: size 1200 and capacity 500 give fullChunks 2 and remainder 200, so there are
        // three pieces covering [0,500), [500,1000) and [1000,end). The substring bounds assume
        // size equals json.length(), and a capacity of zero throws ArithmeticException.
        int hash = json.hashCode(), fullChunks = size / capacity, remainder = size % capacity, i = 0;
        boolean hasRemainder = remainder > 0;
        this.chunks = new Chunk[hasRemainder ? fullChunks + 1 : fullChunks];
        int total = hasRemainder ? fullChunks + 1 : fullChunks;
        for (; i < fullChunks; i++) {
            this.chunks[i] = Chunk.create(hash, total, json.substring(i * capacity, (i + 1) * capacity));
        }
        // The last piece takes the rest of the string, which is shorter than capacity.
        if (hasRemainder) this.chunks[fullChunks] = Chunk.create(hash, total, json.substring(fullChunks * capacity));
    }

    abstract void sendChunks(WebView receiver, Chunk[] chunks);

    final void send(WebView receiver) {
        this.sendChunks(receiver, this.chunks);
    }

    static final class Chunk {
        private final int hash;
        private final int total;
        private final String data;

        private Chunk(int hash, int total, String data) {
            this.hash = hash;
            this.total = total;
            this.data = data;
        }

        static Chunk create(int hash, int total, String data) {
            return new Chunk(hash, total, data);
        }

        /**
         * data is appended as it is, with no escaping, and every piece of one message carries the
         * same hash and total.
         */
        String toUrl() {
            return new StringBuilder()
                    .append("chunk://")
                    .append(hash)
                    .append(':')
                    .append(total)
                    .append('/')
                    .append(data)
                    .toString();
        }
    }
}
