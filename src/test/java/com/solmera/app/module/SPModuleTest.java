/*
 * Checks SPModule's put and get pairs against the private "config" preferences file. Each put
 * answers "1" on its callback, and the value can then be seen both in the raw preferences and
 * through the matching get. Gets answer their value as text, so an int comes back as "42" and a
 * boolean as "true". Missing keys answer the caller's default, turned into text the same way.
 */
package com.solmera.app.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmera.app.QuaradorWeexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SPModuleTest {

    private QuaradorWeexActivity page;
    private SharedPreferences config;

    @Before
    public void openPage() throws Exception {
        page = WeexPages.open(WeexPages.writeBundle("sp"));
        // Opens the same file the module writes, so the test can see stored values without going
        // through the module.
        config = page.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private SPModule module() throws Exception {
        // Looks up the module by its registered name on the page each time it is called.
        return WeexPages.module("SPModule", page);
    }

    @Test
    public void putStringIsReadBackByGetString() throws Exception {
        WeexPages.Callback put = new WeexPages.Callback();
        module().putString("userName", "张三", put);
        // "1" is the put's answer; the stored value is checked separately on the next line.
        assertEquals("1", put.last());
        assertEquals("张三", config.getString("userName", null));

        WeexPages.Callback get = new WeexPages.Callback();
        module().getString("userName", "", get);
        assertEquals("张三", get.last());
    }

    @Test
    public void putIntIsReadBackByGetInt() throws Exception {
        WeexPages.Callback put = new WeexPages.Callback();
        module().putInt("count", 42, put);
        assertEquals("1", put.last());
        assertEquals(42, config.getInt("count", 0));

        WeexPages.Callback get = new WeexPages.Callback();
        module().getInt("count", 0, get);
        // The int is answered as the string "42", not as a number.
        assertEquals("42", get.last());
    }

    @Test
    public void putBooleanIsReadBackByGetBoolean() throws Exception {
        WeexPages.Callback put = new WeexPages.Callback();
        module().putBoolean("remember", true, put);
        assertEquals("1", put.last());
        assertEquals(true, config.getBoolean("remember", false));

        WeexPages.Callback get = new WeexPages.Callback();
        module().getBoolean("remember", false, get);
        assertEquals("true", get.last());
    }

    @Test
    public void unknownKeysGiveTheDefaults() throws Exception {
        SPModule module = module();
        // One callback collects all three answers in call order.
        WeexPages.Callback answers = new WeexPages.Callback();
        module.getString("noSuchString", "默认", answers);
        module.getInt("noSuchInt", 7, answers);
        module.getBoolean("noSuchBoolean", true, answers);
        // The defaults 7 and true come back as "7" and "true", next to the string default, which
        // is unchanged.
        assertEquals(java.util.Arrays.<Object>asList("默认", "7", "true"), answers.answers);
    }
}
