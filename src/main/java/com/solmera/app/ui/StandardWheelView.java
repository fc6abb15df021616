/*
 * Implements a snapping picker on a ScrollView. setItems pads the list and builds one TextView per
 * row, and onMeasure sizes rows from the view height. onScrollChanged turns the scroll offset into
 * the selected row, recolors the rows and notifies the listener. After a touch ends or scrolling
 * goes quiet, settleTask scrolls to the exact row edge; touching, selectedIndex and itemHeight are
 * shared by all of these paths.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text rows. offset blank rows pad each end, so 2 * offset + 1 rows fill the
 * view and the middle one is selected. A position counts those rows too: with offset 2 the first
 * item is position 2.
 */
public class StandardWheelView extends ScrollView {
    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int itemHeight;
    /**
     * Index into the padded items list, not the caller's list; it starts at offset, the first real
     * item.
     */
    private int selectedIndex = 1;
    private boolean touching = false;
    private Paint linePaint = new Paint();
    private OnWheelViewListener onWheelViewListener;

    // Snaps the middle row into place once scrolling has stopped for 50 ms.
    private Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // Example: itemHeight 100, offset 2 and selectedIndex 3 give target 100, one row
            // scrolled.
            int target = (selectedIndex - offset) * itemHeight;
            if (getScrollY() != target) {
                smoothScrollTo(0, target);
            }
        }
    };

    public StandardWheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(Color.parseColor("#DADADA"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Call before setItems.
     */
    public void setOffset(int offset) {
        // setItems uses offset for the padding and the starting selection, and onMeasure uses it
        // for row height, so changing it later leaves the rows out of step until setItems runs
        // again.
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            // Before the first measure itemHeight is still 0; onMeasure then sets every row's
            // height.
            views.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        }
        // Selection resets to the first real item and the scroll to the top; any resulting scroll
        // callback computes position offset, which equals selectedIndex, so no listener call is
        // made.
        selectedIndex = offset;
        refreshItemColor();
        scrollTo(0, 0);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets an equal share of the wheel's height, trimmed to a whole number of rows
        // so that scroll positions land on row edges.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            // Example: height 520 with offset 2 gives 104 per row and an exact height of 520;
            // height 523 also gives 104 and is trimmed to 520.
            itemHeight = height / (offset * 2 + 1);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        } else {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        for (int i = 0; i < views.getChildCount(); i++) {
            views.getChildAt(i).getLayoutParams().height = itemHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Rounds to the nearest row: with itemHeight 100 and offset 2, a scroll of 149 selects
            // position 3 and a scroll of 150 selects position 4.
            int position = (t + itemHeight / 2) / itemHeight + offset;
            // Positions in the blank padding are never selected, so the listener only ever sees
            // real items.
            if (position != selectedIndex && position >= offset && position < items.size() - offset) {
                selectedIndex = position;
                refreshItemColor();
                if (onWheelViewListener != null) {
                    onWheelViewListener.onSelected(this, position, items.get(position));
                }
            }
        }
        // While a finger is down, snapping waits for the touch to end; removing the pending task
        // first keeps only one snap scheduled.
        if (!touching) {
            removeCallbacks(settleTask);
            postDelayed(settleTask, 50);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(settleTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            postDelayed(settleTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Example: a fling at 3000 pixels per second runs at 1000.
     */
    @Override
    public void fling(int velocityY) {
        // Slower flings keep the wheel readable.
        super.fling(velocityY / 3);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Two lines frame the middle row.
        float top = getScrollY() + offset * itemHeight;
        // The canvas uses scrolled content coordinates, so adding getScrollY keeps both lines
        // fixed on screen while the rows move under them.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    private void refreshItemColor() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    /**
     * Called with the wheel, the padded position and that row's text each time the middle row
     * changes during scrolling.
     */
    public static abstract class OnWheelViewListener {
        public abstract void onSelected(StandardWheelView view, int position, String item);
    }
}
