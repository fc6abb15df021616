/*
 * Opens three pages from one bundle and checks how UtilModule works with every open page through
 * the static WeexStack.STACK. The expected stacks show the newest page first, so after setup the
 * stack reads third, second, first. Tests call the module on the top page and then check which
 * pages are finishing and what the stack still holds. For example, popWithNum2(1) called from
 * third closes second, the page just below it, and leaves third, first; popWithNum2(3) asks for
 * more pages than sit below third, so it answers "0" and closes nothing.
 */
package com.solmera.app.module;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.longriseweexlibrary.R;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.initweexdelegate.WeexStack;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UtilModule's jobs on the open pages: global messages, the page stack, refresh and the back key. */
@RunWith(RobolectricTestRunner.class)
public class UtilModulePagesTest {

    /**
     * Opened in this order, so third ends up on top of the stack.
     */
    private QuaradorWeexActivity first;
    private QuaradorWeexActivity second;
    private QuaradorWeexActivity third;

    @Before
    public void openThreePages() throws Exception {
        // The stack is static: drop pages left over from earlier tests.
        WeexStack.STACK.clear();
        // One bundle written once and opened three times.
        File root = WeexPages.writeBundle("pages");
        first = WeexPages.open(root);
        second = WeexPages.open(root);
        third = WeexPages.open(root);
    }

    private UtilModule module(QuaradorWeexActivity page) throws Exception {
        return WeexPages.module("UtilModule", page);
    }

    /**
     * Lists the expected stack contents in stack order, newest first, to compare with STACK by
     * list equality.
     */
    private static List<QuaradorWeexFatherActivity> pages(QuaradorWeexFatherActivity... pages) {
        return Arrays.asList(pages);
    }

    @Test
    public void sendGlobalMessageReachesEveryOpenPage() throws Exception {
        // Sent from the top page only; every open page must still get it.
        module(third).sendGlobalMessage("userChanged", "{\"userId\":\"7\"}");

        for (QuaradorWeexActivity page : Arrays.asList(first, second, third)) {
            // getFiredEvents lists the events fired on that page's instance as name and payload
            // pairs.
            List<Pair<String, Map<String, Object>>> events = page.mWXSDKInstance.getFiredEvents();
            assertEquals(1, events.size());
            assertEquals("userChanged", events.get(0).first);
            assertEquals("7", events.get(0).second.get("userId"));
            // The payload also carries the receiving page's own instance id under "id", next to
            // the fields sent.
            assertEquals(page.mWXSDKInstance.getInstanceId(), events.get(0).second.get("id"));
        }
    }

    @Test
    public void popWithNumClosesTheTopPages() throws Exception {
        module(third).popWithNum(2);

        // popWithNum(2) closes the two newest pages, third included.
        assertTrue(third.isFinishing() && second.isFinishing());
        assertEquals(pages(first), WeexStack.STACK);
    }

    @Test
    public void popWithNum2ClosesPagesBelowTheCurrentOne() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        module(third).popWithNum2(1, callback);

        // "1" means pages were closed; the beyond-the-stack case below answers "0".
        assertEquals(Collections.singletonMap("result", "1"), callback.last());
        assertTrue(second.isFinishing());
        // The calling page stays and the page under it is removed, so the order becomes third,
        // first.
        assertEquals(pages(third, first), WeexStack.STACK);
    }

    @Test
    public void popWithNum2BeyondTheStackClosesNothing() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        module(third).popWithNum2(3, callback);

        assertEquals(Collections.singletonMap("result", "0"), callback.last());
        assertEquals(pages(third, second, first), WeexStack.STACK);
    }

    @Test
    public void popWithInstanceIdClosesThatPage() throws Exception {
        // The page to close is chosen by its instance id; the calling page stays open.
        module(third).popWithInstanceId(second.mWXSDKInstance.getInstanceId());

        assertTrue(second.isFinishing());
        assertEquals(pages(third, first), WeexStack.STACK);
    }

    @Test
    public void pushToActivityByInstanceIdClosesThePagesAboveIt() throws Exception {
        // Pages above the target are finished, and the target page itself stays open.
        module(third).pushToActivityByInstanceId(first.mWXSDKInstance.getInstanceId());

        assertTrue(third.isFinishing() && second.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals(pages(first), WeexStack.STACK);
    }

    @Test
    public void refreshWeexRendersThePageAgain() throws Exception {
        WXSDKInstance before = third.mWXSDKInstance;
        // The page's rendered content sits in bodyLayout; its first child is kept so the test can
        // see whether it is replaced.
        final ViewGroup body = (ViewGroup) third.findViewById(R.id.bodyLayout);
        final View oldView = body.getChildAt(0);
        module(third).refreshWeex();

        // Refresh renders asynchronously, so the test waits for a new first child rather than
        // checking at once.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body.getChildCount() > 0 && body.getChildAt(0) != oldView;
            }
        });
        // A refresh also makes a new SDK instance in place of the old one.
        assertTrue(third.mWXSDKInstance != before);
    }

    @Test
    public void registerCallBackHandsTheBackKeyToThePage() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        module(third).registerCallBack(callback);
        pressBack(third);

        // With a callback registered, a back press is passed to the page as one empty-string
        // answer, and the page does not close.
        assertEquals(Collections.<Object>singletonList(""), callback.answers);
        assertFalse(third.isFinishing());
    }

    @Test
    public void unRegisterCallBackGivesTheBackKeyBack() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        module(third).registerCallBack(callback);
        module(third).unRegisterCallBack();
        pressBack(third);

        assertTrue(callback.answers.isEmpty());
        // After unregistering, the back press is back to its default: no answer, and the page
        // finishes.
        assertTrue(third.isFinishing());
    }

    private static void pressBack(QuaradorWeexActivity page) {
        // Sends both the down and the up event, as a real key press does.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
