/*
 * Closes the bridge's host activity by calling finish() on it.
 */
package com.quarador.android.web.bridge;

class FinishActivityTask implements Runnable {

    final WebBridge bridge;

    FinishActivityTask(WebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.getActivity().finish();
    }
}
