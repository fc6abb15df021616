/*
 * Ties callback lifetime to a WebView: once the listener is attached to a view, detaching that
 * view from its window removes the listener and unregisters the view's hash code from the
 * CallbackRegistry.
 */
package com.quarador.android.jssdk.sender.base;

import android.view.View;

final class AttachListener implements View.OnAttachStateChangeListener {

    private final CallbackRegistry<?> registry;

    AttachListener(CallbackRegistry<?> registry) {
        this.registry = registry;
    }

    void attach(View v) {
        // 先移除，再添加监听，防止重复添加
        v.removeOnAttachStateChangeListener(this);
        v.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // do no thing
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener removes itself, so a view that is attached again needs a new attach call
        // before it is watched.
        v.removeOnAttachStateChangeListener(this);
        // WebView 移除时，对相关事件进行注销
        registry.unregister(v.hashCode());
    }
}
