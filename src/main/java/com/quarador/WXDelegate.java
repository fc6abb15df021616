/*
 * Initializes the Weex SDK at application start and keeps a stack of Weex activities. onCreate
 * sets custom options, initializes WXSDKEngine with an image adapter, runs the WXInitDelegate
 * setup and then registers the app's modules by name. onTerminate shuts the delegate down and
 * finishes every tracked activity. The stack is static, so all WXDelegate instances share it, with
 * the newest activity at the front.
 */
package com.quarador;

import android.app.Activity;
import android.app.Application;

import com.quarador.base.AppContext;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.module.ChangeModule;
import com.quarador.module.LEAlertModule;
import com.quarador.module.VPUtilModule;
import com.quarador.module.WebModule;
import com.quarador.qqandweixin.module.ShareModule;
import com.solmera.app.extend.ImageAdapter;
import com.solmera.app.initweexdelegate.WXInitDelegate;
import com.solmera.app.module.VideoModule;

import java.util.Iterator;
import java.util.LinkedList;

import quarador.phone.com.baidulib.baidu.MapModule;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.common.WXException;

/**
 * 初始化WXSDKEngine.
 */
public final class WXDelegate {

    private final WXInitDelegate mWXDegate = new WXInitDelegate();
    private static final LinkedList<Activity> STACK = new LinkedList<>();

    /**
     * WeexSDK 初始化
     */
    public void onCreate() {
        //业务侧的标记，可通过UA判断当前app
        WXSDKEngine.addCustomOptions("appName", "WXSample");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");

        // The cast requires AppContext.get() to return an Application; otherwise a
        // ClassCastException is thrown before any module is registered.
        WXSDKEngine.initialize((Application) AppContext.get(),
                new InitConfig.Builder()
                        .setImgAdapter(new ImageAdapter())
                        .build()
        );

        // A WXException from any step skips every module registered after it, and the exception is
        // only printed.
        try {
            mWXDegate.onCreate((Application) AppContext.get());
            WXSDKEngine.registerModule("MapModule", MapModule.class);
            WXSDKEngine.registerModule("VideoModule", VideoModule.class);
            WXSDKEngine.registerModule("LEAlertModule", LEAlertModule.class);
            WXSDKEngine.registerModule("VPUtilModule", VPUtilModule.class);//ViewPager控件模块
            WXSDKEngine.registerModule("WebModule", WebModule.class);
            WXSDKEngine.registerModule("ChangeModule", ChangeModule.class);
            WXSDKEngine.registerModule("ShareModule", ShareModule.class);

        } catch (WXException e) {
            e.printStackTrace();
        }

    }

    public void onTerminate() {
        mWXDegate.onTerminate();
        clearWXActivity();
    }

    /**
     * 当settings设置里面的loadUrlType发生改变的时候，通过此函数来进行更改
     */
    public void setLoadUrlType(int loadUrlType) {
        PrefUtils.setInt(AppContext.get(), "loadUrlTypeKey", loadUrlType);
    }


    /**
     * Pushing to the front gives last-in-first-out order. For example, adding A and then B makes B
     * the top until it is removed.
     */
    public void addWXActivity(Activity activity) {
        STACK.addFirst(activity);
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     */
    public Activity removeTopWXActivity() {
        if (STACK.size() > 0) {
            return STACK.removeFirst();
        }
        return null;
    }

    public Activity getTopActivty(){
        if(STACK.size()>0){
            return STACK.getFirst();
        }
        return null;
    }

    /**
     * Finishes every tracked activity and then drops all references, leaving the stack empty.
     */
    public void clearWXActivity() {
        Iterator<Activity> ite = STACK.iterator();
        while (ite.hasNext()) {
            Activity activity = ite.next();
            activity.finish();
        }
        STACK.clear();
    }
}
