/*
 * Checks that one global message reaches every open Weex page. Two pages are opened and one
 * sendGlobalMessage call is made. Then each page's instance must have fired that event, with the
 * shared params plus its own instance id.
 */
package com.solmera.app.util;

import android.util.Pair;

import com.solmera.app.QuaradorWeexActivity;

import org.apache.weex.WXSDKInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendGlobalMessageUtilTest {

    @Test
    public void everyOpenPageGetsTheEventWithItsOwnId() throws Exception {
        QuaradorWeexActivity first = WeexPages.open(WeexPages.writeBundle("g1"));
        QuaradorWeexActivity second = WeexPages.open(WeexPages.writeBundle("g2"));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "hi");

        // The static call gets no page reference, so both pages must be reached through whatever
        // registry the util keeps.
        SendGlobalMessageUtil.sendGlobalMessage("refresh", params);

        for (WXSDKInstance instance : new WXSDKInstance[]{first.mWXSDKInstance, second.mWXSDKInstance}) {
            List<Pair<String, Map<String, Object>>> events = instance.getFiredEvents();
            // Only the last fired event is checked, so events fired while rendering don't affect
            // the result.
            Pair<String, Map<String, Object>> last = events.get(events.size() - 1);
            assertEquals("refresh", last.first);
            assertEquals("hi", last.second.get("msg"));
            // Each page must see its own id; if one page's id reached both, one of the two loop
            // passes fails.
            assertEquals(instance.getInstanceId(), last.second.get("id"));
        }
    }
}
