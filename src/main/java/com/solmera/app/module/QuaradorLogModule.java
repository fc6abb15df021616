/*
 * Lets Weex scripts write a log entry into the local LogBean table, but only while the
 * "isDebugModeKey" preference is true and both the title and the message are non-empty. The
 * database work runs on a new thread started for each call, so writeLog returns at once and
 * reports no result.
 */
package com.solmera.app.module;

import com.quarador.android.database.LDBHelper;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.log.LogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

/**
 * 记录日志
 */
public class QuaradorLogModule extends WXModule {


    @JSMethod(uiThread = true)
    public void writeLog(String title,String message,String otherString){
        if(title != null && message != null && !title.isEmpty() && !message.isEmpty()) {
            boolean isDebugModeKey = PrefUtils.getBoolean(mWXSDKInstance.getContext(), "isDebugModeKey", false);
            if(isDebugModeKey) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A version of zero or less is taken to mean the table does not exist yet,
                        // so it is created; if creation also yields no positive version, the entry
                        // is dropped.
                        int vision = LDBHelper.getTableVision(mWXSDKInstance.getContext(), LogBean.class);
                        if(vision<=0) {
                            vision = LDBHelper.createTable(mWXSDKInstance.getContext(), LogBean.class);
                        }

                        if(vision>0){
                            LogBean logBean = new LogBean();
                            logBean.setType("2");
                            logBean.setId(UUID.randomUUID().toString());
                            logBean.setTitle(title);
                            logBean.setOtherString(otherString);
                            // The timestamp is in local time with milliseconds and a numeric zone
                            // offset such as +0800.
                            logBean.setDateString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
                            logBean.setMessage(message);
                            LDBHelper.create(mWXSDKInstance.getContext(), LogBean.class, logBean);
                        }
                    }
                });
                thread.start();
            }
        }
    }


}
