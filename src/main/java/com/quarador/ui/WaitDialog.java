/*
 * Builds the shared Weex dialog with the WeexCustomDialog style; all of its behavior comes from
 * QuaradorWeexDialog.
 */
package com.quarador.ui;

import android.content.Context;

import com.quarador.android.zyfw.R;
import com.solmera.app.ui.QuaradorWeexDialog;

/**
 * Loading spinner used by DZZWTools.
 */
public class WaitDialog extends QuaradorWeexDialog {

    public WaitDialog(Context context) {
        super(context, R.style.WeexCustomDialog);
    }
}
