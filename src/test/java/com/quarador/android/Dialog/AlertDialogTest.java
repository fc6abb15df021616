/*
 * Tests AlertDialog's basic use. With a title, a body and one button, clicking the button runs its
 * listener, and the listener's _callback.onCancel() leaves the dialog no longer showing. A second
 * test checks that the theme given to the two-argument constructor becomes the theme of the
 * dialog's context.
 */
package com.quarador.android.Dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static testsupport.Views.find;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    @Test
    public void aButtonsListenerRunsAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AlertDialog dialog = new AlertDialog(activity);
        final StringBuilder heard = new StringBuilder();
        dialog.setTitle("提示");
        dialog.setBody("确定退出吗？");
        dialog.addButton("确定", new AlertDialogListener() {
            @Override
            public void onClick(View v) {
                heard.append("ok");
                _callback.onCancel();
            }
        });
        dialog.show();
        // find searches the decor view by class and text, so the label must match the one given to
        // addButton exactly.
        Button ok = (Button) find(dialog.getWindow().getDecorView(), Button.class, "确定");
        ok.performClick();
        assertEquals("ok", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theCallersThemeIsUsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TypedArray attrs = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
        // The fallback true is returned only when the attribute is missing; the fullscreen theme
        // sets it to false, so false shows that this theme reached the dialog's context.
        assertFalse(attrs.getBoolean(0, true));
        attrs.recycle();
    }
}
