/*
 * Checks how MapNavUtils.start picks a navigation app from the packages installed. With no map app
 * it shows a toast and starts nothing. With only Baidu Map it opens Baidu's navi URI straight
 * away. With both Baidu Map and the Gaode app (com.autonavi.minimap) installed, it shows a
 * chooser. Tapping the chooser's R.id.photo view starts Gaode with its URI and closes the chooser.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quarador.phone.com.baidulib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapNavUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh plain activity per test; the shadow package manager starts with neither map
        // package, so the first test needs no setup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void navigationWithoutMapAppsToasts() {
        new MapNavUtils(activity).start(30.5, 114.25, "武汉站");
        // The toast text must match exactly, including the full-width comma.
        assertEquals("您的手机未安装百度或高德地图，无法为您导航", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void navigationWithOneMapAppOpensIt() {
        install("com.baidu.BaiduMap");
        new MapNavUtils(activity).start(30.5, 114.25, "武汉站");
        // The URI carries latitude then longitude, joined by a comma; the destination name is not
        // part of it.
        assertEquals("baidumap://map/navi?location=30.5,114.25", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationWithBothMapAppsOpensTheChosenOne() {
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        new MapNavUtils(activity).start(30.5, 114.25, "武汉站");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // Nothing starts until the user picks from the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        choice.findViewById(R.id.photo).performClick();
        Intent gaode = shadowOf(activity).getNextStartedActivity();
        // The Gaode intent is addressed to the Gaode package itself.
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // Besides the coordinates, the URI carries a fixed source name and dev=0.
        assertEquals("androidamap://navi?sourceApplication=汽车档案&lat=30.5&lon=114.25&dev=0", gaode.getDataString());
        // Picking an app also dismisses the chooser.
        assertTrue(!choice.isShowing());
    }

    /**
     * Registers a PackageInfo, with its ApplicationInfo, under the package name in the shadow
     * package manager, so installed-app lookups made by MapNavUtils find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
