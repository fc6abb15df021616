/*
 * Drives DateModule on a freshly opened Weex page under Robolectric. Each test calls the module
 * directly with a WeexPages.Callback and, where a dialog appears, sets its pickers and presses OK,
 * then reads the map the callback received. Pickers are located by type with Views.find on the
 * dialog's decor view. Answers from a dialog arrive after the click through the main looper, so
 * those tests wait on callback.answered() before reading last().
 */
package com.solmera.app.module;

import static testsupport.Views.find;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solmera.app.QuaradorWeexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateModuleTest {

    private QuaradorWeexActivity page;

    @Before
    public void openPage() throws Exception {
        // Each test writes and opens its own "date" bundle, so no dialog or module state carries
        // over between tests.
        page = WeexPages.open(WeexPages.writeBundle("date"));
    }

    @Test
    public void showDialogDateGivesTheChosenDay() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        WeexPages.<DateModule>module("DateModule", page).showDialogDate(2, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The picker month is zero-based (Calendar.MARCH is 2), yet the dialog text and the answer
        // show "03", so the month is shifted by one and padded to two digits.
        find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(2021, Calendar.MARCH, 5);
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("2021-03-05"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WeexPages.idleUntil(callback.answered());

        Map<?, ?> date = (Map<?, ?>) callback.last();
        // The year comes back as the Integer 2021, while month and day come back as padded
        // strings.
        assertEquals(2021, date.get("year"));
        assertEquals("03", date.get("month"));
        assertEquals("05", date.get("day"));
    }

    @Test
    public void showDialogDateOfTypeThreeGivesTheChosenTime() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        WeexPages.<DateModule>module("DateModule", page).showDialogDate(3, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With type 3 the date picker is hidden with GONE, and the time picker in the same dialog
        // carries the choice.
        assertEquals(View.GONE, find(dialog.getWindow().getDecorView(), DatePicker.class, null).getVisibility());

        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class, null);
        // Hour 9 and minute 7 come back padded as "09" and "07", both in the dialog text and in
        // the map.
        time.setCurrentHour(9);
        time.setCurrentMinute(7);
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("09:07"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WeexPages.idleUntil(callback.answered());

        Map<?, ?> date = (Map<?, ?>) callback.last();
        assertEquals("09", date.get("hour"));
        assertEquals("07", date.get("minute"));
    }

    @Test
    public void getTimerGivesTheCurrentTime() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        WeexPages.<DateModule>module("DateModule", page).getTimer(callback);

        // Nothing idles before last(), so getTimer has answered by the time the call returns.
        Map<?, ?> now = (Map<?, ?>) callback.last();
        // Here the year is compared as a String, unlike the Integer that showDialogDate answers.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), now.get("year"));
        // Only the year is compared by value; the other five keys are counted but not read.
        assertEquals(6, now.size());
    }
}
