package com.quarador;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.mobile.util.PrefUtils;
import com.quarador.util.SPUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

import org.apache.weex.WXSDKEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.HttpClientRunner;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Application, launcher, version checks against the backend stand-in (the launcher's
 * fixed host resolves to it through src/test/resources/hosts), first-run guide, first page.
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void firstStartUnpacksBundleAndGuideLeadsToFirstPage() throws Exception {
        // Application start must have registered every listed module; extra modules do not fail
        // the check.
        assertTrue(WXSDKEngine.getModules().keySet().containsAll(Arrays.asList("event", "UtilModule",
                "SPModule", "DateModule", "ImageModule", "DialogModule", "FileUploadDownloadMoudle", "swipeBack",
                "QuaradorLogModule", "MapModule", "VideoModule", "LEAlertModule", "VPUtilModule", "WebModule",
                "ChangeModule", "ShareModule")));
        FirstActivity launcher = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Granting storage lets the launcher go on to its version checks, and the bundle file is
        // only looked for after those settle.
        answerPermission(launcher, PackageManager.PERMISSION_GRANTED);
        awaitChecks(backend);

        assertTrue(new File(launcher.getExternalFilesDir("Weex/volunteerNew"), "dist/index.js").isFile());
        Activity guide = follow(launcher, GuideActivity.class); // last opened: no first page over it
        guide.findViewById(com.quarador.android.zyfw.R.id.enterBtn).performClick();
        assertRendered(follow(guide, FirstQuaradorWeexActivity.class));
    }

    @Test
    public void laterStartOpensFirstPageAfterChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setSharedBooleanData(app, "isNotFirst", true);
        PrefUtils.setInt(app, "currentZIPVersionKeyvolunteerNew", 67);
        WeexPages.writeBundle("volunteerNew");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FirstActivity launcher = Robolectric.buildActivity(FirstActivity.class).setup().get();
        awaitChecks(backend);
        assertRendered(follow(launcher, FirstQuaradorWeexActivity.class));
    }

    @Test
    public void refusedStoragePermissionClosesLauncher() throws Exception {
        FirstActivity launcher = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // A denial brings up a dialog, and its button with the text 取消 is found by text search and
        // clicked.
        answerPermission(launcher, PackageManager.PERMISSION_DENIED);

        ArrayList<View> cancel = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        assertTrue(launcher.isFinishing());
        // Zero version queries shows the checks never start when storage is refused.
        assertEquals(0, backend.requestCount("searchLastVersion"));
    }

    /**
     * The backend stand-in on 127.0.0.1:443 (the launcher's https host), publishing the bundled
     * Weex package as version 67 and no APK; this JVM trusts its certificate from now on.
     */
    static BackendStandIn startBackend() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backend");
        root.mkdirs();
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("volunteerNew.zip"),
                new File(root, "volunteerNew.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(root, "versions.properties").toPath(), "WeexZipNew=67 volunteerNew.zip\n".getBytes("UTF-8"));
        BackendStandIn backend = new BackendStandIn(root);
        backend.start(0, 443);
        System.setProperty("javax.net.ssl.trustStore", backend.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        return backend;
    }

    static void answerPermission(Activity launcher, int result) {
        // Feeds the last request's code back with the single storage permission and the given
        // result, as the system would after the user answered.
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    /** Waits until both version queries have reached the stand-in, then lets their answers land. */
    static void awaitChecks(final BackendStandIn backend) throws Exception {
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requestCount("searchLastVersion") >= 2;
            }
        });
        // Queries arriving does not mean their answers were handled, so the looper keeps idling
        // for another 1000 ms.
        final long settled = System.currentTimeMillis() + 1000;
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
    }

    /** Checks the class of the activity that from started last and creates it from its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Reads the next started intent from the shadow, so each call takes one start off the
        // activity's record.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the page shows its rendered Weex view. */
    static void assertRendered(final Activity page) throws Exception {
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page counts as rendered once bodyLayout has a child, a check repeated
                // through WeexPages.idleUntil until it holds.
                return ((ViewGroup) page.findViewById(com.quarador.longriseweexlibrary.R.id.bodyLayout)).getChildCount() > 0;
            }
        });
    }
}
