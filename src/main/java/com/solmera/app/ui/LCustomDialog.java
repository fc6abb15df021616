/*
 * Builds a rounded white dialog in code with a title, a centered message and an optional row of
 * equal-weight buttons labelled by the varargs. Each button keeps its position in the btnText
 * array as its tag. A click passes that index to the registered listener and then dismisses the
 * dialog. The getters and setters act on the views that init creates, which the constructor does.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.UIManager;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.Util;
import com.quarador.mobile.widget.LLinearLayoutView;

public class LCustomDialog extends Dialog {
    private TextView msgText;
    /**
     * Stays null when no button texts are given; the button setters check for this.
     */
    private LLinearLayoutView btnLayout;
    private View line;
    private LTextViewBg titleText;
    private OnClickCustomDialogListener onClickCustomDialogListener;

    /**
     * Every btnText element must be a String, because init casts each one; null or empty entries
     * produce no button but still use up their index.
     */
    public LCustomDialog(Context context, String title, String msg, Object... btnText) {
        super(context, R.style.framework_quarador_alertdialog);
        init(context, title, msg, btnText);
    }

    public void setTextContentGravity() {
        if (msgText != null) {
            msgText.setGravity(Gravity.CENTER);
        }
    }

    public View getLine() {
        return line;
    }

    public LTextViewBg getTitleText() {
        return titleText;
    }

    public TextView getMsgText() {
        return msgText;
    }

    /**
     * Every child of btnLayout is an LTextViewBg, since init adds nothing else, so the cast holds.
     */
    public void setAllBtnTextSize(float size) {
        if (btnLayout != null && btnLayout.getChildCount() > 0) {
            for (int i = 0; i < btnLayout.getChildCount(); i++) {
                LTextViewBg btn = (LTextViewBg) btnLayout.getChildAt(i);
                if (btn != null) {
                    btn.setTextSize(size);
                }
            }
        }
    }

    /**
     * The value goes straight to setTextColor, so it is a color int such as Color.RED, not a
     * resource id.
     */
    public void setAllBtnTextColor(int colorRes) {
        if (btnLayout != null && btnLayout.getChildCount() > 0) {
            for (int i = 0; i < btnLayout.getChildCount(); i++) {
                LTextViewBg btn = (LTextViewBg) btnLayout.getChildAt(i);
                if (btn != null) {
                    btn.setTextColor(colorRes);
                }
            }
        }
    }

    /**
     * index is the child position in btnLayout, not the index reported to the listener. With texts
     * {"Cancel", "", "OK"}, OK is child 1 but reports 2.
     */
    public void setTextColorByIndex(int index, int colorRes) {
        if (index < 0) {
            return;
        }
        if (btnLayout != null && btnLayout.getChildCount() > index) {
            LTextViewBg btn = (LTextViewBg) btnLayout.getChildAt(index);
            if (btn != null) {
                btn.setTextColor(colorRes);
            }
        }
    }

    public void init(Context context, String title, String msg, Object... btnText) {
        // A 4 dp corner radius is shared by the main layout, the title and the button row.
        float radius = Util.dip2px(context, 4);
        int defColor = Color.parseColor("#ffffff");
        LLinearLayoutView mainLayout = new LLinearLayoutView(context);
        mainLayout.setBackgroundColor(defColor, defColor, defColor, defColor, defColor, radius, 0, defColor);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        //标题
        int padding = Util.dip2px(context, 20);
        titleText = new LTextViewBg(context);
        titleText.setPadding(0, padding, 0, 0);
        titleText.setText(title);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.parseColor("#ff333333"));
        titleText.setTextSize(UIManager.getInstance().FontSize18);
        // The title puts the radius in the first four of its eight corner values and zero in the
        // rest. The button row below does the reverse, so together they follow the rounded main
        // layout.
        titleText.setBackgroundColor2(defColor, defColor, defColor, defColor, defColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, 0, defColor);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(titleText, titleParams);

        //内容
        msgText = new TextView(context);
        msgText.setText(msg);
        msgText.setTextSize(UIManager.getInstance().FontSize16);
        msgText.setTextColor(Color.parseColor("#ff333333"));
        msgText.setGravity(Gravity.CENTER);
        msgText.setPadding(Util.dip2px(context, 8), Util.dip2px(context, 25), Util.dip2px(context, 8), Util.dip2px(context, 25));
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(msgText, msgParams);

        if (btnText != null && btnText.length > 0) {
            //按钮
            btnLayout = new LLinearLayoutView(context);
            int lineColor = Color.parseColor("#E6E6E6");
            // The row is filled with the light grey line color and has 1 dp top padding. With the
            // 1 dp left margins between buttons, this grey shows as thin dividers.
            btnLayout.setBackgroundColor2(lineColor, lineColor, lineColor, lineColor, lineColor, new float[]{0, 0, 0, 0, radius, radius, radius, radius}, 0, lineColor);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            btnLayout.setPadding(0, Util.dip2px(context, 1), 0, 0);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainLayout.addView(btnLayout, btnLayoutParams);

            defColor = Color.parseColor("#ffffff");
            for (int i = 0; i < btnText.length; i++) {
                String txt = (String) btnText[i];
                if (txt == null || txt.isEmpty()) {
                    continue;
                }
                LTextViewBg btn = new LTextViewBg(context);
                // The tag is the index in btnText, so skipped empty texts leave gaps in the
                // reported indices.
                btn.setTag(i);
                btn.setText(txt);
                btn.setGravity(Gravity.CENTER);
                btn.setTextColor(Color.parseColor("#ff333333"));
                btn.setTextSize(UIManager.getInstance().FontSize18);
                // A height of 45 dp and weight 1 share the row's leftover width evenly among the
                // buttons.
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
                btnParams.weight = 1;
                if (i != 0) {
                    btnParams.leftMargin = Util.dip2px(context, 1);
                }
                float[] corners = null;
                // The corners depend on btnText.length, not on how many buttons were created. A
                // single button rounds its last four corner values; with several, the first rounds
                // only the last pair, the last rounds the pair before that, and middle buttons
                // stay square.
                if (btnText.length == 1) {
                    if (i == 0) {
                        corners = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                    }
                } else {
                    if (i == 0) {
                        corners = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
                    } else if (btnText.length - 1 == i) {
                        corners = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
                    } else {
                        corners = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                    }
                }
                btn.setBackgroundColor2(defColor, defColor, defColor, defColor, defColor, corners, 0, defColor);
                btnLayout.addView(btn, btnParams);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == null) {
                            return;
                        }
                        // Reads back the index stored by setTag.
                        Integer index = (Integer) v.getTag();
                        if (index != null) {
                            if (onClickCustomDialogListener != null) {
                                onClickCustomDialogListener.onClick(LCustomDialog.this, index);
                            }
                        }
                        // The dialog is dismissed after every button click, whether or not a
                        // listener is set.
                        dismiss();
                    }
                });
            }
        }

        // The dialog is 80% of the screen width; for example, 1080 px becomes 864 px after the int
        // cast.
        int w = Util.getScreenWidth(context);
        w = (int) (w * 0.8);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mainLayout, mainParams);
    }

    /**
     * The listener can be set after construction, because it is read only when a button is
     * clicked.
     */
    public void setOnClickCustomDialogListener(OnClickCustomDialogListener onClickCustomDialogListener) {
        this.onClickCustomDialogListener = onClickCustomDialogListener;
    }

    public interface OnClickCustomDialogListener {
        void onClick(Dialog dialog, int index);
    }
}
