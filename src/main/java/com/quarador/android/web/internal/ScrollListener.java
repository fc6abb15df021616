/*
 * Receives scroll and size changes together with their previous values, and overscroll positions.
 */
package com.quarador.android.web.internal;

public interface ScrollListener {

    void onScrolled(int l, int t, int oldl, int oldt);

    void onOverScrolled(int scrollX, int scrollY, int clampedX, int clampedY);

    void onSizeChanged(int w, int h, int ow, int oh);
}
