/*
 * Checks Assist against the package manager. The installed package's versionCode is set to 42
 * through the shadow and must come back from getVersionCode. getPackageInfo must name the app's
 * own package, and getAPKPackageInfor must give null for a package that is not installed.
 */
package com.quarador.aes;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssistTest {

    @Test
    public void versionCodeAndPackageInfoComeFromTheInstalledPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
        assertEquals(42, Assist.getVersionCode(app));
        assertEquals(app.getPackageName(), Assist.getPackageInfo(app).packageName);
        assertNull(Assist.getAPKPackageInfor(app, "com.example.not.installed"));
    }
}
