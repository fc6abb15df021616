package com.quarador.android;

import android.content.res.Resources;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared framework services: screen density, worker threads and the app's folder name.
 */
public class FrameworkManager {

    private static final String APP_DIR = "quarador";

    private static FrameworkManager instance = null;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private FrameworkManager() {
    }

    public static synchronized FrameworkManager getInstance() {
        if (instance == null) {
            instance = new FrameworkManager();
        }
        return instance;
    }

    /**
     * Logical density of the display (1 for mdpi, 2 for xhdpi, ...).
     */
    public float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Runs the task on a worker thread, never on the UI thread.
     */
    public void doTask(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }

    /**
     * Folder name for the app's own files, relative to external storage.
     */
    public String getAppdir() {
        return APP_DIR;
    }
}
