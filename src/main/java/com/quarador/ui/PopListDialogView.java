/*
 * Builds, entirely in code, a bottom picker dialog inside a full-screen, faintly tinted layout.
 * The picker has a header with cancel, a centred text and confirm, then a 1dp divider, then a
 * wheel of strings. setData fills the wheel, the wheel listener records the chosen position in
 * selectIndex, and the confirm button passes that index to OnClickIndexListener before cancelling.
 * Tapping the tinted backdrop or cancel closes the dialog without any callback.
 */
package com.quarador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.UIManager;
import com.quarador.android.zyfw.R;
import com.solmera.app.ui.StandardWheelView;

import java.util.List;

/**
 * 条件选择 弹出框
 */

public class PopListDialogView extends Dialog {

    private TextView valueTextView;
    /**
     * Created in initUI, which the constructor calls, so it is non-null for any dialog built this
     * way.
     */
    private StandardWheelView wheelView;

    public PopListDialogView(Context context) {
        // initUI runs straight after the style is applied, so the content view is in place before
        // the dialog is shown.
        super(context, R.style.framework_quarador_alertdialog);
        initUI(context);
    }


    public void setData(List<String> list) {
        // Null or empty input hides the wheel with INVISIBLE rather than GONE, so the panel keeps
        // its 210dp height. The previous items stay set in the wheel.
        if (list != null && list.size() > 0) {
            if (wheelView != null) {
                wheelView.setItems(list);
                wheelView.setVisibility(View.VISIBLE);
            }
        } else {
            if (wheelView != null) {
                wheelView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts at 0 and changes only through the wheel listener. setData does not reset it, so
     * confirming without scrolling reports 0 on a fresh dialog, or the last pick when the dialog
     * is reused.
     */
    private int selectIndex = 0;

    public interface OnClickIndexListener {
        /**
         * Receives the index computed in MyOnWheelViewListener at the moment confirm is tapped.
         */
        void onClickIndex(int index);
    }

    private OnClickIndexListener onClickIndexListener;

    public void setOnClickIndexListener(OnClickIndexListener onClickIndexListener) {
        this.onClickIndexListener = onClickIndexListener;
    }

    private void initUI(Context context) {
        LinearLayout tLayout = new LinearLayout(context);
        // With vertical orientation, BOTTOM gravity stacks the header, divider and wheel at the
        // foot of the full-screen root, leaving the space above as backdrop.
        tLayout.setGravity(Gravity.BOTTOM);
        tLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the backdrop lands on this layout and closes the dialog with no index
                // callback.
                cancel();
            }
        });
        // The colour is ARGB with alpha 0x0D (13 of 255, about 5%), a faint black shade over the
        // screen.
        tLayout.setBackgroundColor(Color.parseColor("#0D000000"));

        tLayout.setOrientation(LinearLayout.VERTICAL);
        // The header height is also used as the width of the square cancel and confirm buttons.
        int tH = dip2px(context, 47);
        LinearLayout valueView = new LinearLayout(context);
        valueView.setBackgroundColor(Color.WHITE);
        valueView.setOrientation(LinearLayout.HORIZONTAL);
        tLayout.addView(valueView, LinearLayout.LayoutParams.MATCH_PARENT, tH);

        TextView cancelTextView = new TextView(context);
        cancelTextView.setText("取消");
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setTextSize(UIManager.getInstance().FontSize15);
        cancelTextView.setTextColor(Color.parseColor("#666666"));
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        valueView.addView(cancelTextView, tH, tH);

        valueTextView = new TextView(context);
        valueTextView.setText("");
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setTextSize(UIManager.getInstance().FontSize16);
        valueTextView.setTextColor(Color.parseColor("#CC0000"));
        LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the centre text all the width left between the two fixed 47dp buttons.
        tLP.weight = 1;
        valueView.addView(valueTextView, tLP);

        TextView okTextView = new TextView(context);
        okTextView.setText("确定");
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setTextSize(UIManager.getInstance().FontSize15);
        okTextView.setTextColor(Color.parseColor("#CC0000"));
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickIndexListener != null) {
                    // The listener gets whatever selectIndex holds at tap time. With no listener
                    // set, the tap only closes the dialog.
                    onClickIndexListener.onClickIndex(selectIndex);
                }
                cancel();
            }
        });
        valueView.addView(okTextView, tH, tH);
        View mLine = new View(context);
        mLine.setBackgroundColor(Color.parseColor("#DADADA"));
        tLayout.addView(mLine, LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 1));

        wheelView = new StandardWheelView(context);
        // The listener below subtracts this same 2, so changing one value means changing the other
        // too.
        wheelView.setOffset(2);
        wheelView.setOnWheelViewListener(new MyOnWheelViewListener());

        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 210));
        tLayout.addView(wheelView, wheelParams);
        wheelView.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                getScreenWidth(context), getScreenHeight(context));
        setContentView(tLayout, rootParams);
    }

    /**
     * Runs on each wheel selection and keeps only the derived index, ignoring the value string.
     * Example: position 2 gives selectIndex 0, and position 5 gives 3.
     */
    private class MyOnWheelViewListener extends StandardWheelView.OnWheelViewListener {
        @Override
        public void onSelected(StandardWheelView view, int position, String value) {
            // 减去滚轮的偏移量 (offset = 2)
            selectIndex = position - 2;
        }
    }

    private int dip2px(Context context, float dpValue) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 47dp gives
        // 70.5 + 0.5 = 71px; at density 2.0, 210dp gives 420px.
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     */
    private int getScreenWidth(Context context) {
        int mScreenWidth = -1;
        if (context == null) {
            // -1 is also the value of LayoutParams.MATCH_PARENT, so a null context here yields
            // match-parent width.
            return mScreenWidth;
        }
        // Reads the metrics through the application context, giving the display's current width in
        // pixels.
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        return mScreenWidth;
    }

    /**
     * 获取屏幕的高度
     */
    private int getScreenHeight(Context context) {
        int mScreenHeight = -1;
        // As with the width, a null context returns -1, the MATCH_PARENT value.
        if (context == null) {
            return mScreenHeight;
        }
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        return mScreenHeight;
    }
}
