package com.quarador;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quarador.longriseweexlibrary.R;
import com.solmera.app.FirstQuaradorWeexActivity;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstDebugActivityTest {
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
        // Resets what the devtool scan sets; otherwise a later test would start with remote
        // debugging on.
        WXEnvironment.sDebugServerConnectable = false;
        WXEnvironment.sRemoteDebugMode = false;
        WXEnvironment.sRemoteDebugProxyUrl = "";
    }

    /** Debug launcher: a typed URL opens the page and joins the history; a history row fills it in; the local bundle opens. */
    @Test
    public void debugLauncherOpensTypedUrlOrLocalBundleAndKeepsHistory() throws Exception {
        File root = WeexPages.writeBundle("volunteerNew");
        backend = new BackendStandIn(root);
        backend.start();
        String typed = backend.httpUrl() + "/dist/index.js";

        FirstDebugActivity launcher = Robolectric.setupActivity(FirstDebugActivity.class);
        ((CheckBox) launcher.findViewById(R.id.checkBox)).setChecked(false);
        ((EditText) launcher.findViewById(R.id.editText)).setText(typed);
        launcher.findViewById(R.id.startWeexBtn).performClick();
        assertPageRenders(launcher);
        assertEquals(1, backend.requestCount("/dist/index.js"));

        // Back on a new launcher (same process): the row fills the box, and with "加载本地" left checked the bundled page opens.
        FirstDebugActivity again = Robolectric.setupActivity(FirstDebugActivity.class);
        final ListView history = (ListView) again.findViewById(R.id.historyListView);
        // The history fills in after the launcher is set up, so the adapter is polled until the
        // one saved row appears.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 1;
            }
        });
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals(typed, ((EditText) again.findViewById(R.id.editText)).getText().toString());
        assertPageRenders(again);
        assertEquals(1, backend.requestCount("/dist/index.js"));
    }

    /** Debug launcher: a scanned devtool code switches remote debugging on; other scanned text changes nothing. */
    @Test
    public void devtoolScanSwitchesRemoteDebugOn() {
        // Registers an activity that resolves the scan intent, so the scan button has a scanner to
        // start under Robolectric.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);
        FirstDebugActivity launcher = Robolectric.setupActivity(FirstDebugActivity.class);
        // The reload count is captured first so that each assertion compares with it rather than
        // with an absolute number.
        int reloads = WXSDKEngine.getReloadCount();

        launcher.findViewById(R.id.scanBtn).performClick();
        // A plain script URL is scanned, and the reload count must stay where it was.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:8088/index.js"));
        assertEquals(reloads, WXSDKEngine.getReloadCount());

        launcher.findViewById(R.id.scanBtn).performClick();
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:8088/devtool.html?_wx_devtool=ws://127.0.0.1:8088/debugProxy/native"));
        assertTrue(WXEnvironment.sDebugServerConnectable && WXEnvironment.sRemoteDebugMode);
        assertEquals("ws://127.0.0.1:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);
        assertEquals(reloads + 1, WXSDKEngine.getReloadCount());
    }

    /** Debug launcher: the history list changes only on the main thread, so a layout while it reloads sees the rows it was told of. */
    @Test
    public void historyReloadChangesTheListOnTheMainThread() throws Exception {
        FirstDebugActivity launcher = Robolectric.setupActivity(FirstDebugActivity.class);
        final ListView history = (ListView) launcher.findViewById(R.id.historyListView);
        ((EditText) launcher.findViewById(R.id.editText)).setText("http://127.0.0.1:8088/a.js");
        launcher.findViewById(R.id.startWeexBtn).performClick();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 1;
            }
        });
        // Lays the list out once with the first row present, before the second save.
        history.layout(0, 0, 480, 800);

        // A second URL: its save posts the reload, whose worker posts its answer; the list is laid out before that runs.
        ((EditText) launcher.findViewById(R.id.editText)).setText("http://127.0.0.1:8088/b.js");
        // Drains pending work so that only the second save's posts are left for the steps below.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.startWeexBtn).performClick();
        // The first wait catches the post from the save. runOneTask runs just that reload, whose
        // worker then posts its answer, and the second wait catches that post.
        waitForPost();
        shadowOf(Looper.getMainLooper()).runOneTask();
        waitForPost();
        // The height differs from the earlier layout, so this layout happens while the reload's
        // answer is still queued on the main looper. The final poll then waits for the second row.
        history.layout(0, 0, 480, 801);
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 2;
            }
        });
    }

    /** Waits, without running the main looper, until a worker thread has posted to it. */
    private static void waitForPost() throws Exception {
        // Gives up after 10000 ms, checking every 20 ms. The looper is only inspected, never run,
        // so posted tasks stay queued.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void assertPageRenders(Activity launcher) throws Exception {
        // The next started activity must be the first Weex page. It is then built from that same
        // intent, so the extras the launcher set reach it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FirstQuaradorWeexActivity.class.getName(), next.getComponent().getClassName());
        final FirstQuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, next).setup().get();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) page.findViewById(R.id.bodyLayout)).getChildCount() > 0;
            }
        });
    }
}
