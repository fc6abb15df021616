package com.quarador;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.initweexdelegate.WeexStack;

import org.apache.weex.WXSDKEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.Arrays;

import stubs.backend.BackendStandIn;
import testsupport.HttpClientRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (surefire's default includes leave it out): starts the app
 * in Robolectric from its launcher against the backend stand-in and prints each screen and the
 * first page's state. Run:
 * mvn -B -q test -Dtest=AppStart -Dsurefire.redirectTestOutputToFile=false
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PrefUtils.getInt falls back to 1 when loadUrlTypeKey was never stored, so the printed
        // value is either the stored mode or that default.
        say("Application " + app.getClass().getName() + ": Weex engine initialised " + WXSDKEngine.isInitialized()
                + ", loadUrlTypeKey " + PrefUtils.getInt(app, "loadUrlTypeKey", 1) + " (2 = local bundle)");
        say("  modules " + WXSDKEngine.getModules().keySet() + ", components " + WXSDKEngine.getComponents().keySet());
        BackendStandIn backend = StartTest.startBackend();
        try {
            say("Backend stand-in on " + backend.httpsUrl() + "; chinavolunteer.mca.gov.cn resolves to it in this run");
            // The next line reads the last permission request, so the launcher must have made it
            // during setup().
            FirstActivity launcher = Robolectric.buildActivity(FirstActivity.class).setup().get();
            say("Screen: FirstActivity (launcher), asking for "
                    + Arrays.toString(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));
            StartTest.answerPermission(launcher, PackageManager.PERMISSION_GRANTED);
            say("  permission granted; version checks running");
            StartTest.awaitChecks(backend);
            say("  " + backend.requestCount("searchLastVersion") + " version queries answered by the stand-in"
                    + " (it publishes WeexZipNew 67, the bundled version, and no APK)");
            // The path is built from the launcher's external files directory, so the printed
            // length is 0 if the bundle was not unpacked there.
            File bundle = new File(launcher.getExternalFilesDir("Weex/volunteerNew"), "dist/index.js");
            say("  bundle unpacked from assets/volunteerNew.zip: " + bundle + " (" + bundle.length() + " bytes)");

            // follow checks that the launcher's next started activity is the guide, then creates
            // the guide from that intent.
            Activity guide = StartTest.follow(launcher, GuideActivity.class);
            say("Screen: GuideActivity (first run); tapping 进入");
            guide.findViewById(com.quarador.android.zyfw.R.id.enterBtn).performClick();

            FirstQuaradorWeexActivity page = StartTest.follow(guide, FirstQuaradorWeexActivity.class);
            // Waits until bodyLayout has a child, so getChildAt(0) below has a view to name.
            StartTest.assertRendered(page);
            ViewGroup body = (ViewGroup) page.findViewById(R.id.bodyLayout);
            say("Screen: FirstQuaradorWeexActivity (first page)");
            say("  RootDir " + page.getIntent().getStringExtra("RootDir") + ", bundle dist/index.js");
            say("  rendered: Weex instance " + page.mWXSDKInstance.getInstanceId() + ", view "
                    + body.getChildAt(0).getClass().getSimpleName() + " in bodyLayout");
            // Each failure-view control is reported from its visibility after rendering.
            say("  failure view: notice \"" + ((TextView) page.findViewById(R.id.noticeText)).getText() + "\" "
                    + shown(page, R.id.noticeText) + ", reload " + shown(page, R.id.reloadBtn)
                    + ", close " + shown(page, R.id.closeBtn));
            // The second call to getTopWXActivity is compared by identity with page to mark
            // whether this page is on top.
            say("  top of the Weex page stack: " + WeexStack.getTopWXActivity().getClass().getSimpleName()
                    + (WeexStack.getTopWXActivity() == page ? " (this page)" : ""));
        } finally {
            backend.stop();
        }
    }

    /**
     * Only View.VISIBLE counts as shown; INVISIBLE and GONE both print as hidden.
     */
    private static String shown(Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void say(String line) {
        // The [start] prefix sets these lines apart from other test output.
        System.out.println("[start] " + line);
    }
}
