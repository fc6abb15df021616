/*
 * Posted once progress reaches 100 on the tracked page; it reports success if onPageFinished set
 * the loaded flag, otherwise failure, and then clears the URL so the load script is injected
 * again.
 */
package com.quarador.android.web.internal;

/**
 * load check task
 */
class LoadCheckTask implements Runnable {

    final PageLoadHandler owner;

    LoadCheckTask(PageLoadHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.loaded) {
            this.owner.notifySucceed();
        } else {
            this.owner.notifyFailed();
            this.owner.url = null;
        }
    }
}
