/*
 * Default web view client that WebBinder attaches when the host supplies none; it keeps the binder
 * as owner.
 */
package com.quarador.android.web.internal;

import com.quarador.android.web.internal.bridge.BaseWebViewClient;

class InnerWebViewClient extends BaseWebViewClient {

    final WebBinder owner;

    InnerWebViewClient(WebBinder owner) {
        this.owner = owner;
    }
}
