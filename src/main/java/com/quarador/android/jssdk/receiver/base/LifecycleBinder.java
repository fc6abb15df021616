/*
 * Pairs a receiver with its event names and binds it to an Activity or support Fragment host;
 * ReceiverRegistry reads the package-private getters when it registers the pair.
 */
package com.quarador.android.jssdk.receiver.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class LifecycleBinder<T extends ReceiverBase<?>> {

    abstract T getReceiver();

    abstract String[] getEventNames();

    public abstract void lifecycle(Activity activity);

    public abstract void lifecycle(Fragment fragment);
}
