/*
 * Exercises the DZZWTools static helpers inside a plain Robolectric activity: the two wait-dialog
 * show/dismiss pairs, the guard against a finishing activity, the snackbar, the soft keyboard and
 * the formatted system time. Dialogs are found through ShadowDialog, and the snackbar is found by
 * searching the activity's view tree with shows.
 */
package com.quarador.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DZZWToolsTest {

    @Test
    public void waitDialogIsShownAndDismissed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each show has its own dismiss: showWaitDialog pairs with dismissDialog and
        // showWaitDialog2 with dismissDialog2, and both show a WaitDialog.
        DZZWTools.showWaitDialog(activity);
        WaitDialog dialog = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DZZWTools.dismissDialog();
        assertFalse(dialog.isShowing());

        DZZWTools.showWaitDialog2(activity);
        dialog = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DZZWTools.dismissDialog2();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void waitDialogIsNotShownOnAFinishingActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Once the activity is finishing, showWaitDialog must show nothing, so no dialog is ever
        // recorded.
        activity.finish();
        DZZWTools.showWaitDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void snackbarShowsTheMessage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DZZWTools.showSnackbar(activity, "已保存", -1);
        // The snackbar is checked only after the main looper is idled, so any posted work has run
        // before the tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "已保存"));
    }

    @Test
    public void showSoftInputOpensTheKeyboard() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DZZWTools.showSoftInput(activity);
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void systemTimeIsNowInThePattern() {
        String pattern = "yyyy-MM-dd";
        // With a day-level pattern the two strings match unless the date changes between the two
        // calls.
        assertEquals(new SimpleDateFormat(pattern).format(new Date()), DZZWTools.getSystemTime(pattern));
    }

    /**
     * Depth-first search for a TextView with exactly this text. A match counts only if it is
     * shown, and a hidden match lets the loop go on to its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
