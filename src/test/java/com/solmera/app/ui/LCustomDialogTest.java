/*
 * Checks that the two custom dialogs report the user's choice. LCustomDialog passes the tapped
 * button's index to its listener and then closes. LCustomEditTextDialog passes the index together
 * with the typed text. Buttons are found by their tag rather than by id or label.
 */
package com.solmera.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static testsupport.Views.find;
import static testsupport.Views.withTag;

@RunWith(RobolectricTestRunner.class)
public class LCustomDialogTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own activity and an empty
     * heard buffer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();


    @Test
    public void theTappedButtonsIndexReachesTheListener() {
        LCustomDialog dialog = new LCustomDialog(activity, "提示", "确定删除吗？", "取消", "确定");
        dialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener() {
            @Override
            public void onClick(Dialog d, int index) {
                heard.append(index);
            }
        });
        dialog.show();
        // withTag compares with equals, so the boxed Integer 1 matches a button whose tag is the
        // Integer index 1.
        withTag(dialog.getWindow().getDecorView(), 1).performClick();
        assertEquals("1", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTypedTextReachesTheListener() {
        LCustomEditTextDialog dialog = new LCustomEditTextDialog(activity, "备注", "", "请输入", "取消", "确定");
        dialog.setOnClickCustomEditTextDialogListener(new LCustomEditTextDialog.OnClickCustomEditTextDialogListener() {
            @Override
            public void onClick(Dialog d, int index, String text) {
                heard.append(index).append(':').append(text);
            }
        });
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText("明天上午");
        withTag(root, 1).performClick();
        // The expected "1:明天上午" is index, colon, text, as appended by the listener above.
        assertEquals("1:明天上午", heard.toString());
    }
}
