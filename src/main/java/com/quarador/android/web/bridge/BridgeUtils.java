/*
 * Static helpers for the bridge classes. requireActivity and resolveContext turn a host object (a
 * FragmentActivity or a support Fragment) into its FragmentActivity. The class also keeps an
 * application Context that setAppContext stores and getAppContext returns. isAlbumAvailable checks
 * whether the album library class can be loaded.
 */
package com.quarador.android.web.bridge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class BridgeUtils {

    // 0 = not checked yet, 1 = album library present, 2 = album library missing
    private static int albumState;

    /**
     * Stays null until setAppContext is called, and getAppContext returns whatever was last
     * stored.
     */
    private static Context appContext;

    /**
     * Any host that does not resolve to a FragmentActivity fails here with
     * IllegalArgumentException, and that includes a Fragment whose context comes back null, since
     * null is not an instance.
     */
    public static FragmentActivity requireActivity(Object obj) {
        Context context = resolveContext(obj);

        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("The bridge`s host must be <? extends FragmentActivity>");
        }

        return (FragmentActivity) context;
    }

    public static void setAppContext(Context context) {
        // Only the application context is kept, so passing an Activity does not make this static
        // field hold that Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * The class lookup runs only while albumState is 0. After that, the cached 1 or 2 answers
     * every later call.
     */
    public static boolean isAlbumAvailable() {

        if (albumState == 0) {
            try {
                Class.forName("com.quarador.android.album.Album");
                albumState = 1;
            } catch (ClassNotFoundException e) {
                albumState = 2;
            }
        }

        return albumState == 1;
    }

    /**
     * A Fragment with no attached activity falls back to getContext(). requireActivity then checks
     * whether that value is a FragmentActivity.
     */
    static Context resolveContext(Object obj) {
        if (obj instanceof FragmentActivity) {
            return (FragmentActivity) obj;
        }

        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            FragmentActivity activity = fragment.getActivity();
            return activity == null ? fragment.getContext() : activity;
        }

        throw new IllegalArgumentException("The bridge`s host must be <? extends FragmentActivity> || <? extends android.v4.Fragment>");
    }

    public static Context getAppContext() {
        return appContext;
    }
}
