/*
 * Tests AlertDialog beyond a single button. A checkbox added with addAiderCheckBox passes the
 * clicked CheckBox to its listener. A dialog built with the cancelable flag and a cancel listener
 * closes and reports the cancel when a button's listener calls _callback.onCancel(). Each test
 * shows the dialog, finds the control in the window's decor view with Views.find, and clicks it.
 */
package com.quarador.android.Dialog;

import static testsupport.Views.find;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** AlertDialog beyond a plain button: the title-row checkboxes and the other constructors. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogJobsTest {

    @Test
    public void aiderCheckBoxReportsItsStateToItsListener() {
        AlertDialog dialog = new AlertDialog(Robolectric.setupActivity(Activity.class));
        final List<Boolean> states = new ArrayList<Boolean>();
        dialog.addAiderCheckBox("不再提示", new AlertDialogListener() {
            @Override
            public void onClick(View v) {
                // The listener is handed the CheckBox itself as v, so it records the checked state
                // after each click; two clicks give true, then false.
                states.add(((CheckBox) v).isChecked());
            }
        });
        dialog.show();
        CheckBox box = find(dialog.getWindow().getDecorView(), CheckBox.class, null);
        box.performClick();
        box.performClick();
        assertEquals("[true, false]", states.toString());
    }

    @Test
    public void dialogWithACancelListenerIsClosedByItsButtonAndReportsTheCancel() {
        final List<String> cancelled = new ArrayList<String>();
        AlertDialog dialog = new AlertDialog(Robolectric.setupActivity(Activity.class), true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelled.add("cancel");
                    }
                });
        dialog.addButton("关闭", new AlertDialogListener() {
            @Override
            public void onClick(View v) {
                // _callback is reached from inside the anonymous class and the test class has no
                // such field, so it is a member the listener inherits from AlertDialogListener.
                _callback.onCancel();
            }
        });
        dialog.show();
        find(dialog.getWindow().getDecorView(), Button.class, null).performClick();
        // Dialog delivers OnCancelListener calls through a handler message, so the main looper is
        // idled first; checked before that, the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[cancel]", cancelled.toString());
    }
}
