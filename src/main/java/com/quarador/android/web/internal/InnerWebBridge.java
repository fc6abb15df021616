/*
 * Default bridge that WebBinder builds when the host supplies none; it keeps the binder as its
 * owner.
 */
package com.quarador.android.web.internal;

import com.quarador.android.web.internal.bridge.BaseWebBridge;

class InnerWebBridge extends BaseWebBridge {

    final WebBinder owner;

    InnerWebBridge(WebBinder owner) {
        this.owner = owner;
    }
}
