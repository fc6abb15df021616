/*
 * Stand-in for the codbking date picker dialog: not served; a small AlertDialog over Android's
 * DatePicker and TimePicker. The DateType decides which pickers show and which fields count
 * (TYPE_YM / TYPE_Y keep only year and month / year); the message line shows the picked date in
 * the message format; the positive button ("确定") hands the date to the OnSureLisener.
 */
package com.codbking.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends AlertDialog {
    private final TextView mMessage;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private DateType mType = DateType.TYPE_YMDHM;
    private String mMessageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener mChangeLisener;
    private OnSureLisener mSureLisener;

    public DatePickDialog(Context context) {
        super(context);
        Calendar now = Calendar.getInstance();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(0, 20, 0, 20);
        root.addView(mMessage);
        mDatePicker = new DatePicker(context);
        mDatePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        changed();
                    }
                });
        root.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                changed();
            }
        });
        root.addView(mTimePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setView(scroll);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSureLisener != null) {
                    mSureLisener.onSure(getPickedDate());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        setType(mType);
    }

    /** Lets the user pick years from limit years back to limit years ahead. */
    public void setYearLimt(int limit) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year - limit, Calendar.JANUARY, 1);
        mDatePicker.setMinDate(c.getTimeInMillis());
        c.set(year + limit, Calendar.DECEMBER, 31, 23, 59, 59);
        mDatePicker.setMaxDate(c.getTimeInMillis());
    }

    public void setType(DateType type) {
        mType = type != null ? type : DateType.TYPE_YMDHM;
        mDatePicker.setVisibility(mType == DateType.TYPE_HM ? View.GONE : View.VISIBLE);
        mTimePicker.setVisibility(mType == DateType.TYPE_YMDHM || mType == DateType.TYPE_HM ? View.VISIBLE : View.GONE);
        updateMessage();
    }

    public void setMessageFormat(String format) {
        mMessageFormat = format;
        updateMessage();
    }

    public void setOnChangeLisener(OnChangeLisener lisener) {
        mChangeLisener = lisener;
    }

    public void setOnSureLisener(OnSureLisener lisener) {
        mSureLisener = lisener;
    }

    private void changed() {
        updateMessage();
        if (mChangeLisener != null) {
            mChangeLisener.onChanged(getPickedDate());
        }
    }

    private void updateMessage() {
        String text;
        try {
            text = new SimpleDateFormat(mMessageFormat, Locale.CHINA).format(getPickedDate());
        } catch (IllegalArgumentException e) {
            text = getPickedDate().toString();
        }
        mMessage.setText(text);
    }

    private Date getPickedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        int month = mType == DateType.TYPE_Y ? Calendar.JANUARY : mDatePicker.getMonth();
        int day = mType == DateType.TYPE_Y || mType == DateType.TYPE_YM ? 1 : mDatePicker.getDayOfMonth();
        c.set(mDatePicker.getYear(), month, day);
        if (mType == DateType.TYPE_YMDHM || mType == DateType.TYPE_HM) {
            c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        }
        return c.getTime();
    }
}
