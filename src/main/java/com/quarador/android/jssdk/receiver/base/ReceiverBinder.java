/*
 * Concrete LifecycleBinder that holds a receiver and its event names and registers both with the
 * shared ReceiverRegistry under the given Activity or Fragment host; the host's lifecycle then
 * decides when the registration is removed.
 */
package com.quarador.android.jssdk.receiver.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class ReceiverBinder<T extends ReceiverBase<?>> extends LifecycleBinder<T> {

    private final String[] eventNames;
    private final T receiver;
    private final ReceiverRegistry<T> registry;

    /**
     * Package-private, so callers outside the package obtain a binder from ReceiverBase.alive().
     */
    ReceiverBinder(String[] eventNames, T receiver) {
        this.eventNames = eventNames;
        this.receiver = receiver;
        this.registry = ReceiverRegistry.getInstance();
    }

    @Override
    String[] getEventNames() {
        return eventNames;
    }

    @Override
    T getReceiver() {
        return receiver;
    }

    @Override
    public void lifecycle(Activity activity) {
        registry.bindActivity(activity, this);
    }

    @Override
    public void lifecycle(Fragment fragment) {
        registry.bindFragment(fragment, this);
    }
}
