/*
 * Receiver for events with no parameters and no direct return value; the request JSON is ignored,
 * and replies go through the inherited callback methods.
 */
package com.quarador.android.jssdk.receiver;

import com.quarador.android.jssdk.receiver.base.CallbackReceiver;

public abstract class IReceiver extends CallbackReceiver<String> {

    protected abstract void onEvent();

    @Override
    protected final void handle(String json, String... eventNames) {
        onEvent();
    }
}
