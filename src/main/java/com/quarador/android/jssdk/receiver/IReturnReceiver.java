/*
 * Receiver for events without parameters: the request JSON is ignored, and onEvent's return value
 * is sent to the WebView as the result for the request's callback id.
 */
package com.quarador.android.jssdk.receiver;

import com.quarador.android.jssdk.Response;
import com.quarador.android.jssdk.receiver.base.ReceiverBase;

public abstract class IReturnReceiver<R> extends ReceiverBase<String> {

    protected abstract R onEvent();

    @Override
    protected final void handle(String json, String... eventNames) {
        R r = onEvent();
        Response.create(getId())
                .result(r)
                .notify(getTarget());
    }
}
