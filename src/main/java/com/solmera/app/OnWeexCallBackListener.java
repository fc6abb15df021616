package com.solmera.app;

/**
 * Told when back is pressed on a Weex page that registered a callback.
 */
public interface OnWeexCallBackListener
{
    public void onCallBack();
}
