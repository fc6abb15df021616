/*
 * Holds the Application for later static access; get returns null until register has been called.
 */
package com.solmera.app.initweexdelegate;

import android.app.Application;

/**
 * 保存Weex初始化所用的Application。
 */
public class AppContext {

    private static Application application;

    public static void register(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
