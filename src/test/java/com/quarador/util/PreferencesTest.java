/*
 * Checks that the two preference helpers share one store and that CommonPara keeps its fields
 * across instances, with logout clearing only the identity fields.
 */
package com.quarador.util;

import android.content.Context;

import com.quarador.mobile.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aValueWrittenByOneHelperIsReadBackByTheOther() {
        // Each value is written through one helper and read through the other, so PrefUtils and
        // SPUtils must use the same preferences. An unknown key returns the given default, here 7.
        PrefUtils.setString(context, "RootDir", "/weex/volunteerNew");
        assertEquals("/weex/volunteerNew", SPUtils.getSharedStringData(context, "RootDir", null));
        SPUtils.setSharedBooleanData(context, "isDebugModeKey", true);
        assertTrue(PrefUtils.getBoolean(context, "isDebugModeKey", false));
        PrefUtils.setInt(context, "loadUrlTypeKey", 2);
        assertEquals(2, PrefUtils.getInt(context, "loadUrlTypeKey", 1));
        assertEquals(7, PrefUtils.getInt(context, "unknownKey", 7));
    }

    @Test
    public void commonParaKeepsFieldsAcrossInstancesAndLogoutClearsIdentity() throws Exception {
        CommonPara para = CommonPara.getInstance();
        para.init(context);
        para.setName("张三");
        para.setUserid("u-1");
        para.setAreaid("330100");

        // Reflection builds new CommonPara objects beside the singleton. Because a fresh instance
        // sees the values after init(context), they must come from storage and not from the
        // singleton's memory.
        Constructor<CommonPara> ctor = CommonPara.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        CommonPara fresh = ctor.newInstance();
        fresh.init(context);
        assertEquals("张三", fresh.getName());
        assertEquals("u-1", fresh.getUserid());

        // loginOut must clear userid and name on the next fresh instance while areaid keeps
        // "330100".
        fresh.loginOut();
        CommonPara after = ctor.newInstance();
        after.init(context);
        assertNull(after.getUserid());
        assertNull(after.getName());
        assertEquals("330100", after.getAreaid());
    }
}
