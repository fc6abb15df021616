package com.solmera.app;

/**
 * Told when the soft keyboard shows or hides, with its height in pixels.
 */
public interface OnSoftKeyStateListener
{
    public void onSoftKeyShow(int height);

    public void onSoftKeyHied(int height);
}
