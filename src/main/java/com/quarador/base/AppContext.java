/*
 * The application object: at start it installs MultiDex, records itself for the static get(), and
 * creates a WXDelegate whose lifecycle follows the application's onCreate and onTerminate.
 */
package com.quarador.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.quarador.WXDelegate;

/**
 * 应用的Application：保存自身供get()使用，并初始化Weex引擎。
 */
public class AppContext extends Application {

    private static AppContext instance;
    private WXDelegate wxDelegate;

    public static Context get() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this line has run.
        instance = this;
        wxDelegate = new WXDelegate();
        wxDelegate.onCreate();
        //正式版从解压后的本地Weex资源包加载页面
        wxDelegate.setLoadUrlType(2);
    }

    @Override
    public void onTerminate() {
        wxDelegate.onTerminate();
        super.onTerminate();
    }
}
