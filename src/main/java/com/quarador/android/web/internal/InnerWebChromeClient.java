/*
 * Default chrome client that WebBinder attaches when the host supplies none; it keeps the binder
 * as its owner.
 */
package com.quarador.android.web.internal;

import com.quarador.android.web.internal.bridge.BaseWebChromeClient;

class InnerWebChromeClient extends BaseWebChromeClient {
    final WebBinder owner;

    InnerWebChromeClient(WebBinder owner) {
        this.owner = owner;
    }
}
