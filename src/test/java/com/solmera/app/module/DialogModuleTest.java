/*
 * Exercises DialogModule's confirm, edit-text and wheel dialogs on a fresh "dialog" page. Each
 * test opens a dialog through the module, taps a label with tap(), and checks the string map the
 * callback received. tap() clicks the TextView that carries that exact text and then idles the
 * main looper, so the click's answer and dismissal have happened before the assertions run.
 */
package com.solmera.app.module;

import static testsupport.Views.find;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.ui.StandardWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogModuleTest {

    private DialogModule module;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty callback and
     * answers never leak between tests.
     */
    private WeexPages.Callback callback = new WeexPages.Callback();

    @Before
    public void openPage() throws Exception {
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("dialog"));
        module = WeexPages.module("DialogModule", page);
    }

    @Test
    public void showDialogWithTitle() {
        // An empty middle label is skipped, yet the third button keeps its index 2.
        module.showDialogWithTitle("提示", "确认提交吗？", "取消", "", "确定", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, "确定");
        // The index comes back as the String "2", not as a number.
        assertEquals("2", answer().get("index"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showDialogWithTitleNoCenter() {
        module.showDialogWithTitleNoCenter("提示", "内容", "取消", "确定", null, callback);
        tap(ShadowDialog.getLatestDialog(), "取消");
        // "取消" is the first label, so it answers index "0".
        assertEquals("0", answer().get("index"));
    }

    @Test
    public void showEditTextDialogWithTitle() {
        module.showEditTextDialogWithTitle("备注", "请填写原因", "原因", "取消", "提交", null, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("资料不全");
        tap(dialog, "提交");
        // "提交" is the second label, so it answers index "1", and message carries the text typed
        // into the field.
        assertEquals("1", answer().get("index"));
        assertEquals("资料不全", answer().get("message"));
    }

    @Test
    public void showEditTextDialogWithTitle_emptyText() {
        module.showEditTextDialogWithTitle("备注", "", "原因", "提交", null, null, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty content hides the message line; an untouched field answers "".
        assertEquals(View.GONE, find(dialog.getWindow().getDecorView(), TextView.class, "").getVisibility());
        tap(dialog, "提交");
        assertEquals("", answer().get("message"));
    }

    @Test
    public void showPullDownDialog() {
        module.showPullDownDialog(Arrays.asList("男", "女", "未知"), callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling for 100 ms lets the wheel lay out, so that getHeight() is no longer 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandardWheelView wheel = find(dialog.getWindow().getDecorView(), StandardWheelView.class, null);
        // The height is split into five rows; asserting a positive height guards against an
        // unlaid-out wheel, where this division would give 0.
        int itemHeight = wheel.getHeight() / 5;
        assertTrue(itemHeight > 0);
        // Scrolling by one row moves the choice from "男" (index 0) to "女" (index 1); OK answers
        // code "0".
        wheel.scrollTo(0, itemHeight);
        tap(dialog, "确定");
        assertEquals("0", answer().get("code"));
        assertEquals("1", answer().get("index"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showPullDownDialog_emptyListOrCancel() {
        // OK on an empty wheel reports no item; cancel answers code "-1".
        module.showPullDownDialog(Collections.<String>emptyList(), callback);
        tap(ShadowDialog.getLatestDialog(), "确定");
        // The empty wheel's OK records no answer at all, so last() is still null.
        assertNull(callback.last());
        module.showPullDownDialog(Arrays.asList("男"), callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, "取消");
        assertFalse(dialog.isShowing());
        assertEquals("-1", answer().get("code"));
        // Across both dialogs only the cancel answer was recorded, which confirms the empty OK
        // added nothing.
        assertEquals(1, callback.answers.size());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> answer() {
        // Every answer in this module is a map of strings, so the cast holds for these tests.
        return (Map<String, String>) callback.last();
    }

    private static void tap(Dialog dialog, String text) {
        // Matches the label text exactly, so two views with the same label would make the target
        // ambiguous.
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
