/*
 * Links a bridge to an Activity or support Fragment host held through a weak reference, and tears
 * the bridge down when ActivityTracker reports that the host's activity has closed. The
 * constructor subscribes to the tracker. bind then resolves a Context, so the tracker registers
 * its application lifecycle callbacks, and stores the host. On closure the bridge unsubscribes and
 * calls onDestroy.
 */
package com.quarador.android.jssdk.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.quarador.android.jssdk.lifecycle.ActivityTracker;

import java.lang.ref.WeakReference;

public abstract class HostBridge<T> implements ActivityTracker.ActivityListener {

    private final ActivityTracker tracker;

    private WeakReference<T> targetRef;

    HostBridge() {
        tracker = ActivityTracker.getInstance();
        tracker.addListener(this);
    }

    /**
     * For a Fragment, getContext is tried before getActivity. A detached fragment with neither, a
     * null target or any other type throws IllegalArgumentException.
     */
    private Context resolveContext(T target) {
        Context context = null;
        if (target instanceof Activity) {
            context = (Activity) target;
        } else if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            context = fragment.getContext();
            if (context == null) context = fragment.getActivity();
        }
        if (context != null) return context;
        throw new IllegalArgumentException("The host type must be Activity or Fragment(V4)");
    }

    @Override
    public final void onActivityClosed(Activity activity) {
        // A fragment host closes with its activity; a host already collected is gone too.
        T target = getTarget();
        if (target == null || activity == target
                || (target instanceof Fragment && ((Fragment) target).getActivity() == activity)) {
            tracker.removeListener(this);
            onDestroy();
        }
    }

    final void bind(T target) {
        // resolveContext runs first, so an invalid host throws before targetRef is assigned.
        tracker.register(resolveContext(target));
        this.targetRef = new WeakReference<>(target);
    }

    protected abstract void onDestroy();

    /**
     * targetRef is set only by bind, so calling this earlier throws NullPointerException. After
     * the host is collected it returns null.
     */
    protected final T getTarget() {
        return targetRef.get();
    }

    protected final boolean isFinished() {
        T target = getTarget();
        // A null target, meaning the host was collected, falls to the else branch and counts as
        // finished.
        if (target instanceof Activity) {
            return ((Activity) target).isFinishing();
        } else if (target instanceof Fragment) {
            // A fragment counts as finished once it is detached.
            return ((Fragment) target).isDetached();
        } else {
            // 对于Target类型未知的情况，采取安全策略
            return true;
        }
    }
}
