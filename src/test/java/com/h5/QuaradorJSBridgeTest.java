/*
 * Drives the JavaScript bridge the way a web page would, and checks what comes back. Each test
 * opens a Weex page over its own written bundle, builds a WebView on it, and hands both to the
 * bridge singleton's init before sending anything. A message goes in through the interface
 * registered as longriseweb. Any answer comes back as a javascript: URL loaded into the same
 * WebView, so the assertions read the last loaded URL.
 */
package com.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmera.app.QuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import testsupport.WeexPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuaradorJSBridgeTest {

    @Test
    public void selectPhotoMessageAsksPermissionsPicksAPhotoAndAnswersThePageCallback() throws Exception {
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("h5"));
        WebView webView = new WebView(page);
        QuaradorJSBridge.getInstance().init(page, webView);

        // The action names the work and callback names the page function that gets the answer. The
        // data object is carried back unchanged inside the answer's params, as the asserts below
        // check.
        sendMessage(webView, "{\"action\":\"selectphoto\",\"callback\":\"onPhoto\",\"data\":{\"n\":1}}");

        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permission request is read from the shadow and the grant is recorded on the
        // application. The callback is then called by hand with both results 0, which is
        // PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        shadowOf(page.getApplication()).grantPermissions(asked);
        page.onRequestPermissionsResult(request.requestCode, asked, new int[]{0, 0});

        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8x8 PNG is written so that the picked Uri points at a readable file. The answer's
        // result must be a path to a non-empty file.
        File photo = new File(page.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:onPhoto(") && url.endsWith(")"));
        // Strips the javascript:onPhoto( prefix and the closing parenthesis, leaving the JSON
        // argument the page function would receive.
        JSONObject answer = JSON.parseObject(url.substring("javascript:onPhoto(".length(), url.length() - 1));
        assertEquals(1, answer.getIntValue("code"));
        assertEquals("成功", answer.getString("msg"));
        assertEquals("selectphoto", answer.getJSONObject("params").getString("action"));
        assertEquals(1, answer.getJSONObject("params").getJSONObject("data").getIntValue("n"));
        assertTrue(new File(answer.getString("result")).length() > 0);
    }

    @Test
    public void filePagesLoadButMayNotReadOtherOrigins() throws Exception {
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("h5files"));
        WebView webView = new WebView(page);
        QuaradorJSBridge.getInstance().init(page, webView);

        assertTrue(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void messageThatIsNotJsonIsIgnored() throws Exception {
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("h5text"));
        WebView webView = new WebView(page);
        QuaradorJSBridge.getInstance().init(page, webView);

        sendMessage(webView, "selectphoto");

        // A message that does not parse as JSON must load nothing, so the WebView has no last
        // loaded URL at all.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    /** The page calls window.longriseweb.sendMessage(json). */
    private static void sendMessage(WebView webView, String json) throws Exception {
        // The interface is fetched from the shadow under the name the page uses. Its method is
        // found and called by reflection because the test holds the interface only as an Object.
        Object longriseweb = shadowOf(webView).getJavascriptInterface("longriseweb");
        Method sendMessage = longriseweb.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(longriseweb, json);
        // Idles the main looper so that anything the bridge posted has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
