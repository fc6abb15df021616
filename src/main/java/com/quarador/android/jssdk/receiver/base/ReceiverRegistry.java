/*
 * Process-wide registry that routes JS events to receivers bound to Activity or support Fragment
 * hosts. It keeps two maps in step: host hash code to a map of event name to receiver, and event
 * name to the set of host hash codes listening for it. register fills both maps, and dispatch
 * follows the event to its hosts and calls attach on each receiver. unregister clears a host when
 * its activity is reported closed through ActivityTracker or when a bound fragment is destroyed.
 */
package com.quarador.android.jssdk.receiver.base;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.webkit.WebView;

import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public final class ReceiverRegistry<T extends ReceiverBase<?>> implements ActivityTracker.ActivityListener {

    /**
     * Entries leave this map only through unregister, so a host that is never closed or destroyed
     * keeps its receivers referenced here.
     */
    private final ArrayMap<Integer, ArrayMap<String, T>> receiversByHost
            = new ArrayMap<>(5);
    /**
     * Reverse index used by dispatch; an event key is removed once its last host is unregistered.
     */
    private final ArrayMap<String, ArraySet<Integer>> hostsByEvent
            = new ArrayMap<>(5);

    private ArrayMap<String, T> receiversFor(int hostHashCode) {
        ArrayMap<String, T> receivers = receiversByHost.get(hostHashCode);
        if (receivers == null) {
            receivers = new ArrayMap<>(3);
            receiversByHost.put(hostHashCode, receivers);
        }
        return receivers;
    }

    private ArraySet<Integer> hostsFor(String event) {
        ArraySet<Integer> hosts = hostsByEvent.get(event);
        if (hosts == null) {
            hosts = new ArraySet<>(3);
            hostsByEvent.put(event, hosts);
        }
        return hosts;
    }

    /**
     * One instance serves every T; the holder class creates it on the first call, and that also
     * subscribes it to ActivityTracker.
     */
    public static <T extends ReceiverBase<?>> ReceiverRegistry<T> getInstance() {
        // noinspection unchecked
        return (ReceiverRegistry<T>) SingletonHolder.INSTANCE;
    }

    /**
     * Hosts are keyed by hashCode alone. Each event is checked just before it is added, so a
     * failure leaves earlier events registered: binding {"a", "b"} when "b" is already bound for
     * this host keeps "a" and then throws.
     */
    private void register(Object host, LifecycleBinder<?> binder) {
        int key = host.hashCode();
        String[] eventNames = binder.getEventNames();
        ArrayMap<String, T> receivers = receiversFor(key);
        for (String event : eventNames) {
            ArraySet<Integer> hosts = hostsFor(event);
            if (hosts.contains(key)) {
                throw new IllegalStateException("Cannot use the same \""
                        + event + "\" int the " + host.getClass().getName());
            }
            hosts.add(key);
            // noinspection unchecked
            receivers.put(event, (T) binder.getReceiver());
        }
    }

    /**
     * Returns null when no host listens; otherwise it returns one receiver per host, in the host
     * set's order.
     */
    private List<T> findReceivers(String event) {
        ArraySet<Integer> hashCodes = hostsByEvent.get(event);
        if (hashCodes == null) {
            return null;
        }

        final int size = hashCodes.size();
        List<T> receivers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Integer hashCode = hashCodes.valueAt(i);
            ArrayMap<String, T> listenerMap = receiversByHost.get(hashCode);
            if (listenerMap != null) {
                receivers.add(listenerMap.get(event));
            }
        }
        return receivers;
    }

    /**
     * Clears the host from both maps; dropping emptied event sets makes findReceivers return null
     * for that event.
     */
    private void unregister(int hostHashCode) {
        ArrayMap<String, T> eventMap = receiversByHost.remove(hostHashCode);
        if (eventMap != null) {
            for (int j = 0; j < eventMap.size(); j++) {
                String event = eventMap.keyAt(j);
                ArraySet<Integer> hosts = hostsByEvent.get(event);
                if (hosts != null) {
                    hosts.remove(hostHashCode);
                    if (hosts.size() <= 0) {
                        hostsByEvent.remove(event);
                    }
                }
            }
        }
    }

    private boolean isDestroyed(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isFinishing();
        }
    }

    @Override
    public void onActivityClosed(Activity activity) {
        // Unregisters the activity and each fragment its support FragmentManager lists at this
        // moment; other fragments rely on the callback set up in bindFragment.
        unregister(activity.hashCode());
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    unregister(fragment.hashCode());
                }
            }
        }
    }

    void bindActivity(Activity activity, LifecycleBinder<T> binder) {
        if (isDestroyed(activity)) {
            String name = activity.getClass().getSimpleName();
            throw new IllegalStateException("The host: '" + name + "' is destroy!");
        }
        register(activity, binder);
    }

    void bindFragment(final Fragment fragment, LifecycleBinder<T> binder) {
        if (fragment.isDetached()) {
            String name = fragment.getClass().getSimpleName();
            throw new IllegalStateException("The host: '" + name + "' is detached!");
        }
        register(fragment, binder);
        // A fragment removed before its activity closes, or nested in another fragment, is not
        // among the activity's fragments at close, so its receivers go when it is destroyed.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // Without a FragmentManager no destroy callback is set, so removal depends on
        // onActivityClosed; passing false limits callbacks to the fragments this manager holds
        // directly.
        if (fragmentManager != null) {
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    // Every fragment of this manager reaches the callback, so only the bound
                    // fragment unregisters and removes the callback.
                    if (f == fragment) {
                        fm.unregisterFragmentLifecycleCallbacks(this);
                        unregister(f.hashCode());
                    }
                }
            }, false);
        }
    }

    /**
     * 进行事件分发
     */
    public void dispatch(Request<String> request, WebView target) {
        // Each host bound to the event gets attach with the same request and WebView, so one JS
        // call may run several receivers, and each replies with the request's callback id.
        List<T> receivers = findReceivers(request.getEventName());
        if (receivers == null) {
            return;
        }
        for (T receiver : receivers) {
            receiver.attach(request, target);
        }
    }

    private static final class SingletonHolder {

        static final ReceiverRegistry<?> INSTANCE = new ReceiverRegistry<>();
    }

    private ReceiverRegistry() {
        // 添加 Activity 生命周期监听
        ActivityTracker.getInstance().addListener(this);
    }
}
