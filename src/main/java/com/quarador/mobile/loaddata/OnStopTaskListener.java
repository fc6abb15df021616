/*
 * Callback told when a file-download task stops and whether it succeeded.
 */
package com.quarador.mobile.loaddata;

public interface OnStopTaskListener {
    void onStopTask(final LoadFileRunnable loadFileRunnable, boolean isSuccess);
}
