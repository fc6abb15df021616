/*
 * Forwards every received intent unchanged to a listener that is set after construction.
 */
package com.quarador.qqandweixin.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信结果广播接收器: hands the result intent sent by WXEntryActivity to the listener.
 */
public class WXBroadCastReceiver extends BroadcastReceiver {
    private OnWXResultListener onWXResultListener;

    public WXBroadCastReceiver() {
    }

    public void setOnWXResultListener(OnWXResultListener listener) {
        this.onWXResultListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is dropped, so set the listener before registering the
        // receiver or a result can be lost.
        if (onWXResultListener != null)
            onWXResultListener.onResult(intent);
    }

    /**
     * 微信结果回调
     */
    public interface OnWXResultListener {
        void onResult(Intent intent);
    }
}
