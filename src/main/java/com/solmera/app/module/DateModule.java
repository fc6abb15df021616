/*
 * Gives Weex JavaScript two date methods, both run on the UI thread. showDialogDate opens a picker
 * whose columns depend on type and, when the user confirms, sends the chosen date back as a map of
 * fields. getTimer sends the current local date and time at once.
 */
package com.solmera.app.module;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class DateModule extends WXModule {
    @JSMethod(uiThread = true)
    public void showDialogDate(int type, final JSCallback callback) {
        final DatePickDialog dialog = new DatePickDialog(mWXSDKInstance.getContext());
        //设置上下年分限制
        dialog.setYearLimt(150);
        //格式化时间
        if (type == 2) {
            dialog.setType(DateType.TYPE_YMD);
            dialog.setMessageFormat("yyyy-MM-dd");
        } else if (type == 3) {
            dialog.setType(DateType.TYPE_HM);
            dialog.setMessageFormat("HH:mm");
        } else if (type == 4) {
            dialog.setType(DateType.TYPE_YM);
            dialog.setMessageFormat("yyyy-MM");
        } else if (type == 5) {
            dialog.setType(DateType.TYPE_Y);
            dialog.setMessageFormat("yyyy");
        } else {
            dialog.setType(DateType.TYPE_YMDHM);
            dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        }
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    // A null date still gets an answer, an empty map. Every field is sent whatever
                    // the type, so an hour-minute picker also returns year, month and day.
                    if (date != null) {
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(date);
                        data.put("year", mCalendar.get(Calendar.YEAR));
                        // Year stays a number. Month, day, hour and minute below 10 become strings
                        // with a leading zero, while values of 10 or more stay numbers: month
                        // index 2 is sent as "03", but minute 30 is sent as the number 30.
                        data.put("month", (1 + mCalendar.get(Calendar.MONTH)) < 10 ? "0" + (1 + mCalendar.get(Calendar.MONTH)) : (1 + mCalendar.get(Calendar.MONTH)));
                        data.put("day", mCalendar.get(Calendar.DATE) < 10 ? "0" + mCalendar.get(Calendar.DATE) : mCalendar.get(Calendar.DATE));
                        data.put("hour", mCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + mCalendar.get(Calendar.HOUR_OF_DAY) : mCalendar.get(Calendar.HOUR_OF_DAY));
                        data.put("minute", mCalendar.get(Calendar.MINUTE) < 10 ? "0" + mCalendar.get(Calendar.MINUTE) : mCalendar.get(Calendar.MINUTE));
                    }
                    callback.invoke(data);
                }
            }
        });
        dialog.show();
    }

    @JSMethod(uiThread = true)
    public void getTimer(JSCallback callback) {
        if (callback == null) {
            return;
        }
        Calendar mCalendar = Calendar.getInstance();
        String year = mCalendar.get(Calendar.YEAR) + "";
        // Unlike showDialogDate, every value here is an unpadded string, so hour 9 is "9", and the
        // month is the zero-based Calendar month plus one.
        String month = (1 + mCalendar.get(Calendar.MONTH)) + "";
        String day = mCalendar.get(Calendar.DATE) + "";
        String hour = mCalendar.get(Calendar.HOUR_OF_DAY) + "";
        String minute = mCalendar.get(Calendar.MINUTE) + "";
        String second = mCalendar.get(Calendar.SECOND) + "";
        Map<String, Object> data = new HashMap<>();
        data.put("year", year);
        data.put("month", month);
        data.put("day", day);
        data.put("hour", hour);
        data.put("minute", minute);
        data.put("second", second);
        if (callback != null) {
            callback.invoke(data);
        }
    }
}
