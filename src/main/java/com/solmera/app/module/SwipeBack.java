/*
 * Registers a Weex module exposing forbidSwipeBack, which accepts a flag and a callback on the UI
 * thread.
 */
package com.solmera.app.module;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * 侧滑关闭页面
 */
public class SwipeBack extends WXModule {
    @JSMethod(uiThread = true)
    public void forbidSwipeBack(boolean isForbid, JSCallback jsCallback){
        // 空实现
    }

}
