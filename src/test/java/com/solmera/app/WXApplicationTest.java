/*
 * Runs WXApplication as the Robolectric application, so its onCreate has completed before each
 * test. The tests check what that start-up leaves in place: the AppContext holder, the Weex
 * modules and components, the navigation bar setter, local bundle loading and getInstance.
 */
package com.solmera.app;

import com.solmera.app.WXComponent.WXLottie;
import com.solmera.app.module.UtilModule;

import org.apache.weex.WXSDKEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class WXApplicationTest {

    @Test
    public void runAsTheApplicationItRegistersModulesAndComponents() {
        assertSame(RuntimeEnvironment.getApplication(), com.solmera.app.initweexdelegate.AppContext.get());
        // Module names are checked with containsAll, so extra registrations do not fail the test.
        // UtilModule and the lottie component are also checked for their exact classes.
        assertTrue(WXSDKEngine.getModules().keySet().containsAll(java.util.Arrays.asList(
                "event", "UtilModule", "SPModule", "DateModule", "ImageModule", "DialogModule")));
        assertEquals(UtilModule.class, WXSDKEngine.getModules().get("UtilModule"));
        assertEquals(WXLottie.class, WXSDKEngine.getComponents().get("lottie"));
        assertTrue(WXSDKEngine.getActivityNavBarSetter() instanceof LongirseSetter);
    }

    @Test
    public void setLoadUrlTypeMakesPagesLoadTheLocalBundle() throws Exception {
        ((WXApplication) RuntimeEnvironment.getApplication()).setLoadUrlType(2);
        // Without type 2 the page would take "dist/index.js" as a URL and never render.
        WeexPages.open(WeexPages.writeBundle("wxapp"));
    }

    @Test
    public void getInstanceIsTheRunningApplication() {
        assertSame(RuntimeEnvironment.getApplication(), WXApplication.getInstance());
    }
}
