/*
 * Checks the debug log viewer against a Weex page whose bundle directory the backend also serves.
 * In debug mode each page log call and each UtilModule.okhttp service call adds a row to the
 * LogBean table. The "更多" button in the page body opens a dialog that leads to LogActivity, whose
 * pager tabs list those rows, and from there to LogInfoActivity for a single row. freshStatics in
 * @Before gives each test an empty database.
 */
package com.solmera.app.log;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.module.QuaradorLogModule;
import com.solmera.app.module.UtilModule;

import org.apache.weex.WXSDKInstance;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    private BackendStandIn backend;

    @Before
    public void freshDatabase() throws Exception {
        WeexPages.freshStatics();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Log viewer: a debug page's service calls and log entries show in their tabs, newest first; a row opens its details; "更多" offers the viewer and refresh. */
    @Test
    public void logViewerShowsThePagesCallsAndLogs() throws Exception {
        File root = WeexPages.writeBundle("logs");
        backend = new BackendStandIn(root);
        backend.start();
        // Debug mode is set before the page opens, so the page is created with the "更多" button and
        // with logging on.
        PrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "isDebugModeKey", true);
        final QuaradorWeexActivity page = WeexPages.open(root);
        QuaradorLogModule log = WeexPages.module("QuaradorLogModule", page);
        // One page log and two service calls make up the three rows waited for below.
        log.writeLog("页面日志", "内容", "其他");
        UtilModule util = WeexPages.module("UtilModule", page);
        call(util, "svcA");
        // the call's row is written on its own thread: svcB is called once svcA's row is in
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<LogBean> rows = LDBHelper.queryForAll(page, LogBean.class);
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    if (rows.get(i).getTitle().endsWith("/svcA")) {
                        return true;
                    }
                }
                return false;
            }
        });
        call(util, "svcB");
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<LogBean> rows = LDBHelper.queryForAll(page, LogBean.class);
                return rows != null && rows.size() == 3;
            }
        });

        // In the viewer, tab 0 lists the service calls and tab 1 the page logs. The wait expects 2
        // and 1 rows, and newest-first order puts svcB at the top of tab 0.
        View more = findMore(page);
        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logBtn).performClick();
        LogActivity viewer = Robolectric.buildActivity(LogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView http = tab(viewer, 0);
        final ListView pageLog = tab(viewer, 1);
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return http.getAdapter().getCount() == 2 && pageLog.getAdapter().getCount() == 1;
            }
        });
        assertEquals(backend.httpUrl() + "/svcB", rowTitle(http, 0));
        assertEquals("页面日志", rowTitle(pageLog, 0));

        // Position 1 of the call list is svcA, the older call. Its details page must show the URL
        // as title, the request body as message, and JSON naming the service in the other field.
        http.performItemClick(http.getAdapter().getView(1, null, http), 1, 1);
        LogInfoActivity info = Robolectric.buildActivity(LogInfoActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) info.findViewById(R.id.logTitleText);
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        assertEquals(backend.httpUrl() + "/svcA", title.getText().toString());
        assertEquals("{\"q\":\"svcA\"}", ((TextView) info.findViewById(R.id.logMessageText)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.logOtherText)).getText().toString().contains("\"serviceName\":\"svcA\""));

        // Refresh from the same dialog must replace the page's WXSDKInstance and render "更多"
        // again. Comparing against the saved instance tells the reloaded page apart from the old
        // one.
        final WXSDKInstance before = page.mWXSDKInstance;
        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refreshBtn).performClick();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.mWXSDKInstance != before && findMore(page) != null;
            }
        });
    }

    /** Log viewer rests on debug mode: outside it a page gets no "更多" button and its calls and logs are not kept. */
    @Test
    public void outsideDebugModeNothingIsLogged() throws Exception {
        File root = WeexPages.writeBundle("nolog");
        backend = new BackendStandIn(root);
        backend.start();
        QuaradorWeexActivity page = WeexPages.open(root);
        assertNull(findMore(page));
        ((QuaradorLogModule) WeexPages.module("QuaradorLogModule", page)).writeLog("页面日志", "内容", "其他");
        call((UtilModule) WeexPages.module("UtilModule", page), "svcA");
        // The pause gives any background log write time to land before LDBHelper.getTableVision is
        // checked for 0 on LogBean.
        Thread.sleep(300);
        assertEquals(0, LDBHelper.getTableVision(page, LogBean.class));
    }

    /** Log viewer: recreated (as after a rotation), each tab still shows its own type of entries. */
    @Test
    public void recreatedViewerKeepsEachTabsType() throws Exception {
        // Rows are inserted directly, one of type "1" and one of type "2", each titled after its
        // type.
        LDBHelper.createTable(RuntimeEnvironment.getApplication(), LogBean.class);
        for (String type : new String[]{"1", "2"}) {
            LogBean row = new LogBean();
            row.setId("row" + type);
            row.setType(type);
            row.setTitle("type" + type);
            LDBHelper.create(RuntimeEnvironment.getApplication(), LogBean.class, row);
        }
        // The viewer is built without an intent and then recreated, which rebuilds its fragments.
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // lookup finds the restored fragment of tab 1, which must list only the type "2" row.
        ActivityController<LogActivity> viewer = Robolectric.buildActivity(LogActivity.class).setup();
        viewer.recreate();
        final ListView errors = (ListView) viewer.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.myViewPager + ":1").getView().findViewById(R.id.listview);
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errors.getAdapter().getCount() == 1;
            }
        });
        assertEquals("type2", rowTitle(errors, 0));
    }

    /**
     * Makes one service call through UtilModule.okhttp against the backend with a JSON body naming
     * the service, then waits for its callback. For example, "svcA" sends {"q":"svcA"}, which is
     * what the details page later shows.
     */
    private void call(UtilModule util, String service) throws Exception {
        WeexPages.Callback cb = new WeexPages.Callback();
        util.okhttp(backend.httpUrl(), service, "{\"q\":\"" + service + "\"}", cb);
        WeexPages.idleUntil(cb.answered());
        Thread.sleep(5);
    }

    /**
     * Scans only the direct children of bodyLayout and returns null when no "更多" text view is
     * present, which the non-debug test relies on.
     */
    private static View findMore(QuaradorWeexActivity page) {
        ViewGroup body = (ViewGroup) page.findViewById(R.id.bodyLayout);
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView && "更多".equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the list inside the fragment the pager adapter gives for the tab index.
     */
    private static ListView tab(LogActivity viewer, int index) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.myViewPager);
        return (ListView) ((LogAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listview);
    }

    /**
     * Builds a fresh row view from the adapter and reads its android.R.id.text1, so the title is
     * checked as the adapter renders it, whatever is on screen.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
