/*
 * Covers MapModule.getLocationInfo along three paths. With location permission and a GPS fix, it
 * answers once with lat and lon as strings plus the address keys. With GPS off, it shows a dialog
 * whose "去设置" button opens location settings and then answers an empty map. When permission is
 * refused, a dialog's "取消" button answers an empty map. Each test opens its own page, and answers
 * are collected in a WeexPages.Callback.
 */
package quarador.phone.com.baidulib.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmera.app.QuaradorWeexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapModuleTest {
    /**
     * The refused test checks that the module asks for exactly this many permissions, and replies
     * with one result per entry.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private QuaradorWeexActivity page;
    private MapModule module;
    /**
     * A field initializer, so every test starts with an empty answers list.
     */
    private WeexPages.Callback callback = new WeexPages.Callback();

    @Before
    public void setUp() throws Exception {
        page = WeexPages.open(WeexPages.writeBundle("map"));
        module = WeexPages.module("MapModule", page);
    }

    @Test
    public void locationAnswersOneFixWithAddressFields() throws Exception {
        // Granting before the call lets the module skip the permission request and go straight to
        // locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        // The location client takes this last known GPS fix. The doubles 30.5 and 114.25 must come
        // back as the strings "30.5" and "114.25".
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        module.getLocationInfo(callback);
        // The location report is posted to the main looper, so nothing arrives until idleUntil
        // runs it, for 10 s at most.
        WeexPages.idleUntil(callback.answered());
        Map<?, ?> answer = (Map<?, ?>) callback.last();
        assertEquals("30.5", answer.get("lat"));
        assertEquals("114.25", answer.get("lon"));
        // Only the keys are required; without a geocoder result the values may be empty strings.
        assertTrue(answer.keySet().containsAll(java.util.Arrays.asList(
                "address", "province", "city", "street", "district", "adCode")));
        // Exactly one answer; a repeating report must not call the callback again.
        assertEquals(1, callback.answers.size());
    }

    @Test
    public void locationWithGpsOffOffersSettingsAndAnswersEmpty() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        module.getLocationInfo(callback);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Nothing is answered while the settings dialog waits for the user.
        assertTrue(callback.answers.isEmpty());
        assertTrue(click(dialog, "去设置"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // The empty map comes only after the dialog button is handled.
        assertEquals(0, ((Map<?, ?>) callback.last()).size());
    }

    @Test
    public void locationRefusedAnswersEmpty() throws Exception {
        // No permission is granted in this test, so the call must request both location
        // permissions.
        module.getLocationInfo(callback);
        assertEquals(LOCATION.length, shadowOf(page).getLastRequestedPermission().requestedPermissions.length);
        // The denial is fed back through the page's onRequestPermissionsResult, using the request
        // code the module used, as a device would do.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertEquals(0, ((Map<?, ?>) callback.last()).size());
    }

    /** Clicks the view showing text (the LCustomDialog buttons have no ids). */
    private static boolean click(View view, String text) {
        // Depth-first search for the first TextView showing exactly the text. performClick is true
        // only when a click listener ran, so assertTrue(click(...)) also proves that the button is
        // wired.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are tried in order, and the search stops at the first one that handled
                // the click.
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        // False when no view in this subtree shows the text.
        return false;
    }
}
