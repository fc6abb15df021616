/*
 * Checks that a FragmentView subclass can stand where an LFView page is expected. The level a host
 * sets through setLevel can be read back from the formLevel field. The page calls also run on an
 * instance whose view was never built.
 */
package com.quarador.mobile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.LFView;
import com.quarador.mobile.widget.lviewpage.FragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** FragmentView as a host holds it: an LFView page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentViewPageTest {

    /**
     * A minimal subclass whose lifecycle hooks do nothing and whose onCreateView returns a bare
     * TextView; level() only exposes formLevel to the test.
     */
    static class Tab extends FragmentView {
        Tab(Context context) {
            super(context);
        }

        int level() {
            return formLevel;
        }

        @Override
        public View onCreateView(Context context) {
            return new TextView(context);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroyView() {
        }

        @Override
        public void onDestroy() {
        }
    }

    @Test
    public void fragmentViewTakesTheHostsLevelAndPageCallsWithoutAViewOfItsOwn() {
        Tab tab = new Tab(RuntimeEnvironment.getApplication());
        tab.setLevel(2);
        assertEquals(2, tab.level());
        // This assignment compiles because FragmentView implements LFView. The calls below go
        // through that interface, and getView is still null after them, so none of them builds the
        // view.
        LFView page = tab;
        page.init();
        page.refresh();
        page.refreshByTime();
        page.OnDestroy();
        assertNull(page.getView());
    }
}
