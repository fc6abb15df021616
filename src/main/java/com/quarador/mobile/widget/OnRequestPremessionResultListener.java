package com.quarador.mobile.widget;

/**
 * Told whether a requested runtime permission was granted or refused.
 */
public interface OnRequestPremessionResultListener {

    void onAllowPremession();

    void onDissAllowPremession();
}
