/*
 * Inserts LogBean rows directly through LDBHelper and sets the debug flag through PrefUtils. It
 * then runs the application's onCreate again and waits for the log table to become empty.
 * freshStatics in @Before gives the test its own database and static state.
 */
package com.solmera.app.initweexdelegate;

import android.app.Application;

import com.quarador.android.database.LDBHelper;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.log.LogBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import testsupport.WeexPages;

@RunWith(RobolectricTestRunner.class)
public class WXInitDelegateTest {

    @Before
    public void freshDatabase() throws Exception {
        WeexPages.freshStatics();
    }

    /** Log trimming: a start in debug mode with more than 300 log rows clears the table. */
    @Test
    public void debugStartClearsMoreThan300LogRows() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LDBHelper.createTable(app, LogBean.class);
        // 301 rows is the smallest count above the 300-row limit.
        for (int i = 0; i < 301; i++) {
            LogBean row = new LogBean();
            row.setId("row" + i);
            row.setType("1");
            LDBHelper.create(app, LogBean.class, row);
        }
        PrefUtils.setBoolean(app, "isDebugModeKey", true);
        // onCreate is called again by hand because the runner's own start-up ran before the rows
        // and the debug flag existed.
        app.onCreate();
        // The clearing may finish after onCreate returns, so the test waits for an empty table
        // instead of checking at once.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LDBHelper.queryForAll(app, LogBean.class).isEmpty();
            }
        });
    }
}
