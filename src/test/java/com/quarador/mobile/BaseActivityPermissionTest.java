/*
 * Runs the same permission scenarios against a bare subclass of QuaradorBaseActivity and of
 * QuaradorBaseLFActivity. Each calls requestPermission through IBaseListener, and Answers records
 * the allow and refuse callbacks in order. If the permission is already granted, allow is called
 * at once. If the user refuses in the system prompt, a dialog shows the caller's text: its cancel
 * button reports refuse, and its settings button opens the all-applications settings screen with
 * no callback. When a rationale is due, the dialog appears and no system request is made.
 */
package com.quarador.mobile;

import static testsupport.Views.find;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.mobile.widget.OnRequestPremessionResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** requestPermission of both base activities, through a small subclass of each. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {

    /**
     * The subclasses are empty, so each base activity is started with its own behaviour alone.
     */
    public static class Page extends QuaradorBaseActivity {
    }

    public static class LFPage extends QuaradorBaseLFActivity {
    }

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** Keeps the callbacks in order. */
    static class Answers implements OnRequestPremessionResultListener {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onAllowPremession() {
            got.add("allow");
        }

        @Override
        public void onDissAllowPremession() {
            got.add("refuse");
        }
    }

    @Test
    public void grantedAtOnceCallsAllow() {
        // Every assertion message carries the activity class name, so a failure shows which base
        // class it came from.
        for (Class<? extends Activity> type : pages()) {
            Activity page = Robolectric.setupActivity(type);
            // The permission is granted before the request, so allow arrives without any prompt.
            shadowOf(page.getApplication()).grantPermissions(CAMERA);
            Answers answers = new Answers();
            ((IBaseListener) page).requestPermission(CAMERA, "需要相机", answers);
            assertEquals(type.getName(), "[allow]", answers.got.toString());
        }
    }

    @Test
    public void refusedShowsTheTextAndCancelCallsRefuse() {
        for (Class<? extends Activity> type : pages()) {
            Answers answers = new Answers();
            Dialog dialog = refuse(Robolectric.setupActivity(type), answers);
            assertNotNull(type.getName(), find(root(dialog), TextView.class, "需要相机"));
            find(root(dialog), TextView.class, "取消").performClick();
            assertEquals(type.getName(), "[refuse]", answers.got.toString());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void refusedDialogSettingsButtonOpensTheSettingsScreen() {
        for (Class<? extends Activity> type : pages()) {
            Activity page = Robolectric.setupActivity(type);
            Answers answers = new Answers();
            Dialog dialog = refuse(page, answers);
            find(root(dialog), TextView.class, "去设置").performClick();
            assertEquals(type.getName(), Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS,
                    shadowOf(page).getNextStartedActivity().getAction());
            // Going to settings calls neither callback, so the list stays empty.
            assertEquals("[]", answers.got.toString());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void rationaleDueShowsTheDialogWithoutAsking() {
        for (Class<? extends Activity> type : pages()) {
            Activity page = Robolectric.setupActivity(type);
            shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
            ((IBaseListener) page).requestPermission(CAMERA, "需要相机", new Answers());
            // No system permission request is recorded; only the dialog with the caller's text is
            // shown.
            assertNull(type.getName(), shadowOf(page).getLastRequestedPermission());
            assertNotNull(find(root(ShadowDialog.getLatestDialog()), TextView.class, "需要相机"));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Class<? extends Activity>> pages() {
        List<Class<? extends Activity>> pages = new ArrayList<Class<? extends Activity>>();
        pages.add(Page.class);
        pages.add(LFPage.class);
        return pages;
    }

    /** Asks for CAMERA, which the user then refuses in the system prompt; returns the dialog shown. */
    private static Dialog refuse(Activity page, Answers answers) {
        ((IBaseListener) page).requestPermission(CAMERA, "需要相机", answers);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // The last recorded request is answered as the system would, with its code and permissions
        // passed back unchanged and the result -1, PackageManager.PERMISSION_DENIED.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // The latest dialog is the refusal dialog that the activity shows in response.
        return ShadowDialog.getLatestDialog();
    }

    private static View root(Dialog dialog) {
        // A dialog's contents are searched from the decor view of its window.
        return dialog.getWindow().getDecorView();
    }
}
