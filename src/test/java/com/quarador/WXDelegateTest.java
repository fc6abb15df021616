/*
 * Checks WXDelegate's activity stack. After two activities are added, the second is on top, and
 * removing it returns it and leaves the first on top. The activities are only built, not set up.
 * clearWXActivity runs in finally, so it happens even when an assertion fails.
 */
package com.quarador;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class WXDelegateTest {

    /** Activity stack: the top is the activity added last. */
    @Test
    public void topActivityIsTheOneAddedLast() {
        WXDelegate delegate = new WXDelegate();
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        delegate.addWXActivity(first);
        delegate.addWXActivity(second);
        try {
            assertSame(second, delegate.getTopActivty());
            assertSame(second, delegate.removeTopWXActivity());
            assertSame(first, delegate.getTopActivty());
        } finally {
            delegate.clearWXActivity();
        }
    }
}
