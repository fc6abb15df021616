/*
 * Checks that the log module's writeLog stores an entry in the local database only while the
 * debug-mode preference is on. Each test first resets shared static state, then opens a page, so
 * the database starts empty. The debug-mode test polls until a row appears before reading it,
 * because the row may only be written after writeLog returns. The other test checks at once, with
 * the preference left unset.
 */
package com.solmera.app.module;

import com.quarador.android.database.LDBHelper;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.log.LogBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuaradorLogModuleTest {

    /**
     * The page opened in the setup; it is both the module's host and the context for preferences
     * and database reads.
     */
    private QuaradorWeexActivity page;

    @Before
    public void openPageOnAFreshDatabase() throws Exception {
        // Runs before open so that the page is built on top of the reset state.
        WeexPages.freshStatics();
        page = WeexPages.open(WeexPages.writeBundle("log"));
    }

    @Test
    public void writeLogInDebugModeStoresTheFirstEntry() throws Exception {
        // The flag must be saved before writeLog is called.
        PrefUtils.setBoolean(page, "isDebugModeKey", true);
        // Looks up the module registered under this name on the page's instance and calls it
        // directly, as the page's script would.
        WeexPages.<QuaradorLogModule>module("QuaradorLogModule", page).writeLog("登录", "用户已登录", "extra");

        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads through the application context, while the assertions below read through
                // the page; both must reach the same table.
                List<LogBean> logs = LDBHelper.queryForAll(RuntimeEnvironment.getApplication(), LogBean.class);
                // A null or empty result keeps the wait going.
                return logs != null && !logs.isEmpty();
            }
        });
        List<LogBean> logs = LDBHelper.queryForAll(page, LogBean.class);
        // Exactly one row, so one call writes one entry.
        assertEquals(1, logs.size());
        // Expects the stored type "2" for entries written this way; title, message and the extra
        // string are stored unchanged in that order.
        assertEquals("2", logs.get(0).getType());
        assertEquals("登录", logs.get(0).getTitle());
        assertEquals("用户已登录", logs.get(0).getMessage());
        assertEquals("extra", logs.get(0).getOtherString());
    }

    @Test
    public void writeLogOutsideDebugModeStoresNothing() throws Exception {
        WeexPages.<QuaradorLogModule>module("QuaradorLogModule", page).writeLog("登录", "用户已登录", "extra");

        // Expects LDBHelper.getTableVision to give 0 for LogBean when debug mode is off.
        assertEquals(0, LDBHelper.getTableVision(page, LogBean.class));
    }
}
