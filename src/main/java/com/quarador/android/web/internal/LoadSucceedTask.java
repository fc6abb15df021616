/*
 * Posted from onPageFinished so that the success report runs later on the view's thread rather
 * than inside the callback.
 */
package com.quarador.android.web.internal;

class LoadSucceedTask implements Runnable {

    final PageLoadHandler owner;

    LoadSucceedTask(PageLoadHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.notifySucceed();
    }
}
