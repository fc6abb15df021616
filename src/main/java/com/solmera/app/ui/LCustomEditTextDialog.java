/*
 * Extends LCustomDialog by inserting an EditText into the layout that holds the message text, and
 * routes the base dialog's button callback through a wrapper that adds the current text. The
 * wrapper is installed once in the constructor. Callers register the text-aware listener
 * separately; it is read at click time, so it may be set before or after the dialog is shown.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarador.mobile.util.Util;

/**
 * LCustomDialog with an input field under the message. A button tap reports its index and the
 * text typed so far.
 */
public class LCustomEditTextDialog extends LCustomDialog {
    private EditText editText;
    private OnClickCustomEditTextDialogListener onClickCustomEditTextDialogListener;

    public LCustomEditTextDialog(Context context, String title, String content, String hint, Object... btnText) {
        super(context, title, content, btnText);
        // A missing or empty message hides the message view, leaving only the input field in its
        // place.
        if (content == null || content.isEmpty()) {
            getMsgText().setVisibility(View.GONE);
        }
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setTextColor(Color.parseColor("#ff333333"));
        int padding = Util.dip2px(context, 8);
        editText.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dip2px(context, 4));
        bg.setStroke(Util.dip2px(context, 1), Color.parseColor("#E6E6E6"));
        editText.setBackground(bg);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Util.dip2px(context, 15);
        editParams.setMargins(margin, margin, margin, margin);
        // Right after the message, so above the button row.
        LinearLayout mainLayout = (LinearLayout) getMsgText().getParent();
        mainLayout.addView(editText, mainLayout.indexOfChild(getMsgText()) + 1, editParams);

        setOnClickCustomDialogListener(new OnClickCustomDialogListener() {
            @Override
            public void onClick(Dialog dialog, int index) {
                // With no text listener registered, button taps report nothing; the text is an
                // empty string, not null, when nothing was typed.
                if (onClickCustomEditTextDialogListener != null) {
                    onClickCustomEditTextDialogListener.onClick(dialog, index, editText.getText().toString());
                }
            }
        });
    }

    public void setOnClickCustomEditTextDialogListener(OnClickCustomEditTextDialogListener onClickCustomEditTextDialogListener) {
        this.onClickCustomEditTextDialogListener = onClickCustomEditTextDialogListener;
    }

    public interface OnClickCustomEditTextDialogListener {
        void onClick(Dialog dialog, int index, String text);
    }
}
