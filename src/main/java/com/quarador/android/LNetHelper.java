/*
 * Lazily created singleton that keeps the context handed to init.
 */
package com.quarador.android;

import android.content.Context;

/**
 * Network helper; init keeps the application context for later network checks.
 */
public class LNetHelper {

    private static LNetHelper instance = null;

    private Context context = null;

    private LNetHelper() {
    }

    public static synchronized LNetHelper getInstance() {
        if (instance == null) {
            instance = new LNetHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            // Keeping the application context means the singleton never holds an activity; a null
            // argument is ignored and leaves any earlier context in place.
            this.context = context.getApplicationContext();
        }
    }
}
