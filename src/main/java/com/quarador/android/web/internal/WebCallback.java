/*
 * Receives a page's outcome, title and progress, and answers whether a given URL load is taken
 * over.
 */
package com.quarador.android.web.internal;

public interface WebCallback {

    void loadFailed();

    void loadSucceed();

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);

    boolean shouldOverrideUrlLoading(String url);

}
