/*
 * Extends the permission listener with a denial callback that the activity's no-permission dialog
 * fires after either button.
 */
package com.solmera.app;

public interface OnQuaradorRequestPremessionResultListener extends OnWeexRequestPremessionResultListener
{
    public void onNoAllowPermession();
}
