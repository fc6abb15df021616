/*
 * Covers UtilModule's one-shot calls on a single page: toast, log, phone and SMS intents, exit,
 * sizes, instance id, cache size and clearing, SM4 decryption and device information. Most tests
 * check a direct return value or the last callback answer. Phone and SMS only start an activity
 * once the package manager can resolve the exact intent to an app. stopApp's System.exit is caught
 * by a temporary SecurityManager, so the test run survives. The SM4 test encrypts with Bouncy
 * Castle, so it passes only if the module decrypts with the same key, IV, mode and padding.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.solmera.app.QuaradorWeexActivity;

import org.apache.weex.WXSDKInstance;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Map;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * UtilModule's jobs on the device and the page: messages, phone, sizes, cache, SM4, device info.
 * The screen is 640dp high at xhdpi (1280px); Android's status bar is 24dp (48px).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilModuleTest {

    private QuaradorWeexActivity page;
    private UtilModule module;

    @Before
    public void openPage() throws Exception {
        page = WeexPages.open(WeexPages.writeBundle("util"));
        // A new module looked up on the page for each test;
        // callAndSendMsgOnAPageInAnotherActivityDoNothing swaps its instance, which is why it
        // needs its own copy.
        module = WeexPages.module("UtilModule", page);
    }

    @Test
    public void showToastShowsTheMessage() {
        module.showToast("保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logWritesToTheLog() {
        module.log("WeexPage", "loaded");
        // Reads the first entry logged under the tag passed in; the message is logged unchanged.
        assertEquals("loaded", ShadowLog.getLogsForTag("WeexPage").get(0).msg);
    }

    @Test
    public void callOpensTheDialer() {
        // Granted so the call is not stopped by a permission check.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12345"));
        handledByAnApp(dial);

        module.call("12345");
        // filterEquals compares action and data (tel:12345), so the dialer intent must carry
        // exactly this number.
        assertTrue(dial.filterEquals(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void sendMsgOpensTheMessageWithItsBody() {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:12345"));
        handledByAnApp(send);

        module.sendMsg("12345", "您好");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertTrue(send.filterEquals(started));
        // The message text travels in the sms_body extra, which filterEquals does not compare, so
        // it is checked on its own.
        assertEquals("您好", started.getStringExtra("sms_body"));
    }

    @Test
    public void callAndSendMsgOnAPageInAnotherActivityDoNothing() {
        Activity other = Robolectric.setupActivity(Activity.class);
        // The module's instance now has another Activity as its context instead of the page.
        module.mWXSDKInstance = new WXSDKInstance(other);
        module.call("12345");
        module.sendMsg("12345", "您好");
        // Neither call starts an activity on the other Activity.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void stopAppClosesThePageAndExits() {
        // An array so the anonymous SecurityManager can record the exit status.
        final int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the real exit, and the exception then unwinds out of stopApp into
                // the catch below.
                throw new SecurityException("exit");
            }

            // Left empty so that every other permission check passes; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            module.stopApp();
            // Reached only if stopApp returns without trying to exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
        } finally {
            // Restores the previous manager even if the test fails.
            System.setSecurityManager(before);
        }
        assertTrue(page.isFinishing());
        // stopApp finishes the page first, then exits with status 0.
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void getStatusHeightGivesTheStatusBarHeight() {
        WeexPages.Callback callback = new WeexPages.Callback();
        module.getStatusHeight(callback);
        // getStatusHeight gives its answer as an int through the callback, while
        // getStatusBarHeight returns it.
        assertEquals(48, callback.last());
    }

    @Test
    public void getStatusBarHeightGivesTheStatusBarHeight() {
        assertEquals(48, module.getStatusBarHeight());
    }

    @Test
    public void getPageHeightGivesTheWindowHeight() {
        // 640dp at xhdpi (2 px per dp) is 1280 px; the page height equals the full screen height
        // here.
        assertEquals(1280, module.getPageHeight());
    }

    @Test
    public void getFullScreenHeightGivesTheScreenHeight() {
        assertEquals(1280, module.getFullScreenHeight());
    }

    @Test
    public void getInstanceIdGivesThePageInstance() {
        WeexPages.Callback callback = new WeexPages.Callback();
        module.getInstanceId(callback);
        // The instance id is answered inside a JSON object under "id".
        assertEquals(page.mWXSDKInstance.getInstanceId(), ((JSONObject) callback.last()).get("id"));
    }

    @Test
    public void getCacheSizeCountsTheCache() throws Exception {
        // A 2048-byte file placed in the page's cache folder.
        writeCacheFile(2048);
        WeexPages.Callback callback = new WeexPages.Callback();
        module.getCacheSize(callback);
        // 2048 bytes are answered as "2KB".
        assertEquals("2KB", callback.last());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        File cached = writeCacheFile(2048);
        WeexPages.Callback callback = new WeexPages.Callback();
        module.clearCache(callback);
        assertFalse(cached.exists());
        // An empty cache is answered as "0K", in a different form from the "2KB" above.
        assertEquals("0K", callback.last());
    }

    @Test
    public void sm4DecryptStringGivesThePlainText() throws Exception {
        // SM4 in CBC mode with padding, set up the same way the module is expected to decrypt.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
        // The same 16-byte value serves as both key and IV.
        cipher.init(true, new ParametersWithIV(new KeyParameter("CHANGEMECHANGEME".getBytes("UTF-8")),
                "CHANGEMECHANGEME".getBytes("UTF-8")));
        byte[] plain = "身份证号 110101".getBytes("UTF-8");
        // getOutputSize gives room for the padded result; length then counts the bytes actually
        // written.
        byte[] out = new byte[cipher.getOutputSize(plain.length)];
        int length = cipher.processBytes(plain, 0, plain.length, out, 0);
        // doFinal adds the padded last block, so length holds the whole ciphertext.
        length += cipher.doFinal(out, length);

        WeexPages.Callback callback = new WeexPages.Callback();
        // Encoded with NO_WRAP so the Base64 text has no line breaks in it.
        module.sm4DecryptString(Base64.encodeToString(out, 0, length, Base64.NO_WRAP), callback);
        assertEquals("身份证号 110101", callback.last());
    }

    @Test
    public void sm4DecryptStringOfNoCipherTextGivesNull() {
        WeexPages.Callback callback = new WeexPages.Callback();
        // Valid Base64 whose bytes are not a ciphertext under the key.
        module.sm4DecryptString("bm90IGNpcGhlcg==", callback);
        assertEquals(1, callback.answers.size());
        // Exactly one answer, and it is null.
        assertNull(callback.last());
    }

    @Test
    public void getDeviceInfoGivesSystemBrandAndModel() {
        WeexPages.Callback callback = new WeexPages.Callback();
        module.getDeviceInfo(callback);
        Map<?, ?> info = (Map<?, ?>) callback.last();
        assertEquals("Android", info.get("phonesystem"));
        // Brand and model are Build.MANUFACTURER and Build.MODEL as they are, and the system is
        // the fixed text "Android".
        assertEquals(Build.MANUFACTURER, info.get("phonebrand"));
        assertEquals(Build.MODEL, info.get("phonemodel"));
    }

    /** Lets the package manager resolve intent to an app, as a phone with that app would. */
    private void handledByAnApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.phone";
        info.activityInfo.name = "com.example.phone.Main";
        // Registers an answer only for this exact intent; other intents still resolve to nothing.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private File writeCacheFile(int size) throws Exception {
        // Overwrites the same file name on every call; the stream is closed only if the write
        // succeeds.
        File file = new File(page.getCacheDir(), "page-cache.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
