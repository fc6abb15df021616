/*
 * Opens Weex pages as activities and checks two flows. A page whose bundle is missing shows a
 * failure notice and recovers through its reload button once the bundle exists. The registered
 * navigator opens a QuaradorWeexActivity on push and finishes the top page on pop.
 */
package com.solmera.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.longriseweexlibrary.R;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {

    @Test
    public void missingBundleShowsFailureAndReloadRetries() throws Exception {
        // No bundle has been written yet, so setup must leave the "加载失败" notice and a visible
        // reload button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstQuaradorWeexActivity.class);
        intent.putExtra("bundleUrl", "dist/index.js");
        intent.putExtra("weexAppNameKey", "volunteerNew");
        final FirstQuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, intent).setup().get();
        View reload = page.findViewById(R.id.reloadBtn);
        assertEquals("加载失败", ((TextView) page.findViewById(R.id.noticeText)).getText().toString());
        assertEquals(View.VISIBLE, reload.getVisibility());

        WeexPages.writeBundle("volunteerNew");
        reload.performClick();
        // The page counts as rendered once bodyLayout has children, and by then the reload button
        // must be hidden.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) page.findViewById(R.id.bodyLayout)).getChildCount() > 0;
            }
        });
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void navigatorPushOpensPageAndPopClosesTop() throws Exception {
        IActivityNavBarSetter navigator = WXSDKEngine.getActivityNavBarSetter();
        // push takes a JSON string, and its url must arrive as the bundleUrl extra of the started
        // page.
        assertTrue(navigator.push("{\"url\":\"dist/next.js\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuaradorWeexActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dist/next.js", opened.getStringExtra("bundleUrl"));

        // pop acts on the page opened last, here the one WeexPages.open creates, which must then
        // be finishing.
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("next"));
        assertTrue(navigator.pop("{}"));
        assertTrue(page.isFinishing());
    }
}
