/*
 * Sets up the Weex runtime when the application starts and clears Weex activities when it ends.
 * onCreate registers the application with AppContext, then registers BindingX and sets two custom
 * options. Next it initializes the engine with ImageAdapter and registers the app's modules and
 * the lottie component. Then it sets the nav bar setter, initializes AppConfig and loads plugins.
 * Its last step trims the debug log table on a worker thread.
 */
package com.solmera.app.initweexdelegate;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.quarador.android.database.LDBHelper;
import com.quarador.mobile.util.PrefUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solmera.app.LongirseSetter;
import com.solmera.app.WXComponent.WXLottie;
import com.solmera.app.extend.ImageAdapter;
import com.solmera.app.extend.WXEventModule;
import com.solmera.app.log.LogBean;
import com.solmera.app.module.DateModule;
import com.solmera.app.module.DialogModule;
import com.solmera.app.module.FileUploadDownloadMoudle;
import com.solmera.app.module.ImageModule;
import com.solmera.app.module.QuaradorLogModule;
import com.solmera.app.module.SPModule;
import com.solmera.app.module.SwipeBack;
import com.solmera.app.module.UtilModule;
import com.solmera.app.util.AppConfig;

import java.sql.SQLException;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.common.WXException;

public final class WXInitDelegate {
    public void onCreate(Application application) {
        // Runs first because every later step takes its context from AppContext.get().
        AppContext.register(application);
        try {
            // A BindingX failure is only logged, and startup continues.
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
        WXSDKEngine.addCustomOptions("appName","WXSample");
        WXSDKEngine.addCustomOptions("appGroup","WXApp");
        WXSDKEngine.initialize(AppContext.get(),
                new InitConfig.Builder()
                        .setImgAdapter(new ImageAdapter())
                        .build());
        // All registrations share one try block, so if one of them throws, the ones after it are
        // skipped.
        try {
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("UtilModule", UtilModule.class);
            WXSDKEngine.registerModule("SPModule", SPModule.class);
            WXSDKEngine.registerModule("DateModule", DateModule.class);
            WXSDKEngine.registerModule("ImageModule", ImageModule.class);
            WXSDKEngine.registerModule("DialogModule", DialogModule.class);
            WXSDKEngine.registerModule("FileUploadDownloadMoudle", FileUploadDownloadMoudle.class);
            WXSDKEngine.registerModule("swipeBack", SwipeBack.class);
            WXSDKEngine.registerModule("QuaradorLogModule", QuaradorLogModule.class);
            WXSDKEngine.registerComponent("lottie", WXLottie.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        WXSDKEngine.setActivityNavBarSetter(new LongirseSetter(AppContext.get()));
        AppConfig.init(AppContext.get());
        WeexPluginContainer.loadAll(AppContext.get());
        delDebugDB(application);
    }

    public void onTerminate() {
        WeexStack.clearWXActivity();
    }

    public void setLoadUrlType(int type) {
        // Writes the same preference key as the debug screen, where 1 means remote and 2 means
        // local.
        PrefUtils.setInt(AppContext.get(), "loadUrlTypeKey",type);
    }

    private void delDebugDB(final Context context){
        if (context == null)
            return;
        // Runs only when the debug mode preference is true; it defaults to false.
        boolean isDebugMode = PrefUtils.getBoolean(context,"isDebugModeKey",false);
        if(isDebugMode){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int tableVision = LDBHelper.getTableVision(context,LogBean.class);
                    if (tableVision <= 0)
                        return;
                    QueryBuilder queryBuilder = LDBHelper.getQueryBuilder(context,LogBean.class);
                    if (queryBuilder != null){
                        try {
                            long count = queryBuilder.countOf();
                            // Once the count passes 300, every log row is deleted, not just the
                            // oldest. For example, 301 rows empty the table, while 300 rows are
                            // kept.
                            if (count > 300){
                                LDBHelper.deleteAll(context,LogBean.class);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }
}
