package com.solmera.app;

/**
 * Told when the requested permissions are granted.
 */
public interface OnWeexRequestPremessionResultListener
{
    public void onAllowPremession();
}
