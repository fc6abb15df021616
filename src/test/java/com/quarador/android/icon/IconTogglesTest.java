/*
 * Checks that LCheckIcon and LOnoffIcon keep the toggle state set by a boolean or an int. Also
 * checks that LPlayerIcon reports each click's new status to its listener, but not between start
 * and stop.
 */
package com.quarador.android.icon;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IconTogglesTest {
    @Test
    public void checkAndOnOffIconsChangeState() {
        LCheckIcon check = new LCheckIcon(RuntimeEnvironment.getApplication());
        check.setChecked(true);
        assertTrue(check.isChecked());
        // For LCheckIcon the int 1 is the unchecked state: isChecked becomes false and getChecked
        // returns 1.
        check.setChecked(1);
        assertFalse(check.isChecked());
        assertEquals(1, check.getChecked());

        LOnoffIcon onoff = new LOnoffIcon(RuntimeEnvironment.getApplication());
        onoff.setChecked(true);
        assertTrue(onoff.isChecked());
        onoff.setChecked(false);
        assertEquals(0, onoff.getChecked());
    }

    @Test
    public void playerIconTogglesOnClickExceptWhilePlaying() {
        LPlayerIcon player = new LPlayerIcon(RuntimeEnvironment.getApplication());
        final StringBuilder statuses = new StringBuilder();
        player.setListener(new LPlayerIcon.ILPlayerIconListener() {
            @Override
            public void onLPlayerIconStatusChanged(View sender, int status) {
                statuses.append(status);
            }
        });
        player.performClick();
        player.performClick();
        // Each click appends one digit: status 1, then 0.
        assertEquals("10", statuses.toString());
        player.start();
        // This click while started adds nothing, and neither does stop, as the unchanged "10"
        // shows.
        player.performClick();
        player.stop();
        assertEquals("10", statuses.toString());
    }
}
