/*
 * Sets up the process for Weex at startup. It installs MultiDex, publishes itself as the static
 * instance, and initializes the Weex engine with custom options and an image adapter. Then it
 * registers the app's modules and the lottie component, sets the navigation-bar setter, and loads
 * configuration and plugins. The static instance and the activity list are shared through
 * getInstance and getLists.
 */
package com.solmera.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.WXComponent.WXLottie;
import com.solmera.app.extend.ImageAdapter;
import com.solmera.app.extend.WXEventModule;
import com.solmera.app.initweexdelegate.AppContext;
import com.solmera.app.initweexdelegate.WeexStack;
import com.solmera.app.module.DateModule;
import com.solmera.app.module.DialogModule;
import com.solmera.app.module.ImageModule;
import com.solmera.app.module.SPModule;
import com.solmera.app.module.UtilModule;
import com.solmera.app.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.common.WXException;

public class WXApplication extends Application
{
    private List<QuaradorWeexActivity> lists = new ArrayList<>();
    public static WXApplication wxApplication;
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded from onCreate
        // onward.
        MultiDex.install(this);
    }
    public synchronized static WXApplication getInstance()
    {
        // Before onCreate has run, this builds a bare instance that is not attached to a context.
        // After onCreate it returns the running application.
        if (wxApplication == null)
        {
            wxApplication = new WXApplication();
        }
        return wxApplication;
    }
    public List<QuaradorWeexActivity> getLists()
    {
        return lists;
    }
    public void setLoadUrlType(int loadUrlType)
    {
        // Stores the value in preferences under "loadUrlTypeKey".
        PrefUtils.setInt(this, "loadUrlTypeKey", loadUrlType);
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        wxApplication = this;
        AppContext.register(this);
        WXSDKEngine.addCustomOptions("appName", "WXSample");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");
        // The engine is initialized before any module or component is registered.
        WXSDKEngine.initialize(this, new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build());
        // All registrations share one try block, so if one throws, the ones after it are skipped.
        try
        {
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("UtilModule", UtilModule.class);
            WXSDKEngine.registerModule("SPModule", SPModule.class);
            WXSDKEngine.registerModule("DateModule", DateModule.class);
            WXSDKEngine.registerModule("ImageModule",ImageModule.class);
            WXSDKEngine.registerModule("DialogModule",DialogModule.class);
            WXSDKEngine.registerComponent("lottie",WXLottie.class);
        }
        catch (WXException e)
        {
            e.printStackTrace();
        }
        WXSDKEngine.setActivityNavBarSetter(new LongirseSetter(getApplicationContext()));
        AppConfig.init(this);
        WeexPluginContainer.loadAll(this);
    }
    @Override
    public void onTerminate()
    {
        WeexStack.clearWXActivity();
        // After this, getLists returns null. Android calls onTerminate only in emulated
        // environments, not on production devices.
        lists = null;
        super.onTerminate();
    }
}
