/*
 * Turns WebView progress and finish events into success or failure reports for a WebCallback, and
 * forwards progress, titles and URL-override checks to it. Progress of 75 or more on a new page
 * URL injects a script that calls lrBridge.onPageLoaded() unless the document URL contains
 * data:text/html. A later report of 100 on the same URL posts LoadCheckTask, and onPageFinished
 * posts LoadSucceedTask. Both tasks go through notifySucceed and notifyFailed, which report an
 * outcome only when it differs from the last one reported.
 */
package com.quarador.android.web.internal;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * page load handler
 */
final class PageLoadHandler implements PageLoadListener {
    private WebCallback listener;
    /**
     * -1 before any report or after destroy, 1 after success, 0 after failure.
     */
    private int state = -1;
    String url;
    boolean loaded;

    private PageLoadHandler() {
    }

    private String getPageUrl(WebView view) {
        String url = view.getUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only a '?' after the first character cuts off the query: "page?id=3" gives "page", while
        // "?id=3" stays whole.
        final int mark = url.indexOf("?");
        if (mark > 0) {
            url = url.substring(0, mark);
        }
        return url;
    }

    private void checkPageLoaded(WebView view, int progress) {
        String url = getPageUrl(view);
        // The script goes in once per URL, on the first report of 75 or more; after that the URLs
        // match and only the 100 check applies.
        if (!TextUtils.equals(url, this.url)) {
            if (progress >= 75) {
                this.url = url;
                this.loaded = false;
                url = "javaScript:function onPageLoaded(){" +
                        "if(typeof document.URL){" +
                        "if(document.URL.indexOf(\"data:text/html\") < 0){" +
                        "lrBridge.onPageLoaded();}}}" +
                        "javaScript:onPageLoaded();"; // inject script
                view.loadUrl(url);
            }
        } else if (progress >= 100) {
            view.post(new LoadCheckTask(this));
        }
    }

    static PageLoadListener create() {
        return new PageLoadHandler();
    }

    final void notifySucceed() {
        // Drops a repeated outcome, so a success from both tasks reaches the listener once; the
        // state changes even with no listener set.
        if (this.state == 1) return;
        if (this.listener != null) {
            this.listener.loadSucceed();
        }
        this.state = 1;
    }

    final void notifyFailed() {
        if (this.state == 0) return;
        if (this.listener != null) {
            this.listener.loadFailed();
        }
        this.state = 0;
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageFinished(WebView view) {
        this.loaded = true;
        if (view != null) {
            view.post(new LoadSucceedTask(this));
        }
    }

    @Override
    public void onPageProgress(WebView view, int newProgress) {
        if (this.listener != null) {
            this.listener.onProgressChanged(newProgress);
        }
        checkPageLoaded(view, newProgress);
    }

    @Override
    public void setCallback(WebCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return this.listener != null && this.listener.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void destroy() {
        this.listener = null;
        // Resetting the state lets a later callback receive the next outcome even if it matches
        // the last one.
        this.state = -1;
    }

    @Override
    public void onReceivedTitle(String title) {
        if (this.listener != null) {
            this.listener.onReceivedTitle(title);
        }
    }
}
