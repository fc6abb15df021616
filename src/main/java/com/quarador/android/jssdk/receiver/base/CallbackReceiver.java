/*
 * Lets receivers reply: callback sends a Response with the current request's callback id to the
 * attached WebView, and the one-argument form uses state 1 and "ok".
 */
package com.quarador.android.jssdk.receiver.base;

import com.quarador.android.jssdk.Response;

public abstract class CallbackReceiver<P> extends ReceiverBase<P> {

    protected final <R> void callback(int state, String desc, R result) {
        Response.create(getId())
                .state(state)
                .desc(desc)
                .result(result)
                .notify(getTarget());
    }

    protected final <R> void callback(R result) {
        callback(1, "ok", result);
    }
}
