/*
 * Receiver for events that carry parameters: the request JSON is parsed into P and passed to
 * onEvent, and replies go through the inherited callback methods.
 */
package com.quarador.android.jssdk.receiver;

import com.quarador.android.jssdk.receiver.base.CallbackReceiver;

public abstract class IParamsReceiver<P> extends CallbackReceiver<P> {

    protected abstract void onEvent(P param);

    @Override
    protected final void handle(String json, String... eventNames) {
        onEvent(parseParams(json));
    }
}
