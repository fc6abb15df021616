package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinner on a transparent window. Only dismiss or back closes it.
 */
public class QuaradorWeexDialog extends Dialog {

    public QuaradorWeexDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
