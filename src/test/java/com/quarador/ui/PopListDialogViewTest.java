/*
 * Shows PopListDialogView with three city names and checks that confirming reports the index of
 * the row scrolled into place, while cancelling reports nothing. Both buttons dismiss the dialog.
 * Views are found by class and text with testsupport.Views.find.
 */
package com.quarador.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solmera.app.ui.StandardWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static testsupport.Views.find;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopListDialogViewTest {
    /**
     * Every index passed to the listener, in order, so a test can check both the value and the
     * number of calls.
     */
    private final List<Integer> picked = new ArrayList<Integer>();

    private PopListDialogView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopListDialogView dialog = new PopListDialogView(activity);
        dialog.setData(Arrays.asList("北京", "上海", "广州"));
        dialog.setOnClickIndexListener(new PopListDialogView.OnClickIndexListener() {
            @Override
            public void onClickIndex(int index) {
                picked.add(index);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }


    @Test
    public void pickTheSecondItemGivesIndexOne() {
        PopListDialogView dialog = show();
        View root = dialog.getWindow().getDecorView();
        StandardWheelView wheel = (StandardWheelView) find(root, StandardWheelView.class, null);
        View row = find(wheel, TextView.class, "上海");
        // The scroll places the "上海" row, index 1, two row heights below the wheel's top edge;
        // with 40 px rows and a row top of 120, scrollY becomes 40. The looper is idled so the
        // wheel settles before "确定" is pressed.
        wheel.scrollTo(0, row.getTop() - 2 * row.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        find(root, TextView.class, "确定").performClick();
        assertEquals(Arrays.asList(1), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelGivesNoIndex() {
        PopListDialogView dialog = show();
        find(dialog.getWindow().getDecorView(), TextView.class, "取消").performClick();
        assertTrue(picked.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
