/*
 * Process-wide singleton that registers itself for an Application's activity lifecycle callbacks
 * and reports closed activities to its listeners. A closure is sent on a pause while the activity
 * is finishing and again on destroy, so a listener can see the same activity twice. The listener
 * list is guarded by its own lock, and dispatch loops over a snapshot copy, so listeners such as
 * HostBridge can remove themselves during the callback.
 */
package com.quarador.android.jssdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private volatile Application application;
    private final ArrayList<ActivityListener> listeners;

    private ActivityTracker() {
        listeners = new ArrayList<>(3);
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void dispatchActivityClosed(Activity activity) {
        Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((ActivityListener) listener).onActivityClosed(activity);
            }
        }
    }

    private Object[] snapshotListeners() {
        synchronized (listeners) {
            // null stands for no listeners, so dispatch skips the loop.
            return listeners.size() > 0 ? listeners.toArray() : null;
        }
    }

    public void register(Context context) {
        // Only the first call registers. getApplicationContext must return an Application,
        // otherwise the cast throws ClassCastException.
        if (application == null) {
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
            this.application = application;
        }
    }

    public void addListener(ActivityListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause without finishing, such as moving to the background, dispatches nothing.
        if (activity.isFinishing()) {
            dispatchActivityClosed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchActivityClosed(activity);
    }

    public interface ActivityListener {

        void onActivityClosed(Activity activity);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen only once across threads.
     */
    private static final class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }
}
