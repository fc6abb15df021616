/*
 * Receiver that parses the request JSON into P and passes it to onEvent, then sends the returned
 * value back as the result of a Response for the request's callback id.
 */
package com.quarador.android.jssdk.receiver;

import com.quarador.android.jssdk.Response;
import com.quarador.android.jssdk.receiver.base.ReceiverBase;

public abstract class IParamsReturnReceiver<P, R> extends ReceiverBase<P> {

    protected abstract R onEvent(P param);

    @Override
    protected final void handle(String json, String... eventNames) {
        R r = onEvent(parseParams(json));
        Response.create(getId())
                .result(r)
                .notify(getTarget());
    }
}
