/*
 * Drives UtilModule's photo, camera and scan calls without real apps. Each test reads the intent
 * the page started for a result, plays the other app's part by writing a PNG or building a result
 * intent, and hands the result back through receiveResult; then it checks the callback. The "Path"
 * variants (photo1, takeCamera1, takeCamera3) answer a file path, which is checked by reading only
 * the image bounds; the others answer the image as Base64, which is decoded in full. The sizes
 * prove the same image came through: 40×30 for a pick and 64×48 for a camera shot. Native graphics
 * mode lets Bitmap really encode and decode PNG data.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.ui.LCustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's photo, camera and scan calls, answered as the picker, camera and scanner apps would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilModulePhotoTest {

    /**
     * Passed to the camera calls and used to build the picked file's content URI;
     * FileProvider.getUriForFile fails if no provider is declared with this authority.
     */
    private static final String AUTHORITY = "com.quarador.android.zyfw.provider";

    private Application app;
    private QuaradorWeexActivity page;
    private UtilModule module;

    @Before
    public void setUp() throws Exception {
        // Resets shared static state before the page is opened.
        WeexPages.freshStatics();
        app = RuntimeEnvironment.getApplication();
        page = WeexPages.open(WeexPages.writeBundle("photo"));
        module = WeexPages.module("UtilModule", page);
    }

    private void grantCameraAndStorage() {
        // Granted on the application, so the permission checks pass and no permission dialog gets
        // in the way.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A device app that answers the action (camera, scanner). */
    private void installApp(String pkg, String action) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // Registers the activity, and the filter below lets an implicit intent with this action
        // resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents used with startActivity carry the default category, so the filter needs
        // it in order to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void writePng(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream it was given, so callers hand the stream over.
        out.close();
    }

    private static void assertImage(byte[] data, int width, int height) {
        // Fully decodes the bytes; a null bitmap from data that is not an image would fail the
        // test at getWidth.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    private static void assertImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height from the file, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    /** Picks a PNG from the device through a content URI, as a gallery app returns it. */
    private Intent pick(ShadowActivity.IntentForResult request) throws Exception {
        // The pick is expected under request code 102401, the camera under 102402 (see takePhoto).
        assertEquals(102401, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // Written into the app's external files folder and shared as a content URI, as a gallery
        // app would hand it over.
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        writePng(new FileOutputStream(picked), 40, 30);
        return new Intent().setData(FileProvider.getUriForFile(app, AUTHORITY, picked));
    }

    @Test
    public void photo1AnswersThePickedImageAsAPath() throws Exception {
        grantCameraAndStorage();
        WeexPages.Callback callback = new WeexPages.Callback();
        module.photo1(callback);

        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The page gets the result in its own result handler, which passes it on to the module.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, pick(request));

        assertImage((String) callback.last(), 40, 30);
    }

    @Test
    public void photoAnswersThePickedImageAsBase64AndACancelledPickNothing() throws Exception {
        grantCameraAndStorage();
        WeexPages.Callback callback = new WeexPages.Callback();
        module.photo(callback);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, pick(request));
        assertImage(Base64.decode((String) callback.last(), Base64.DEFAULT), 40, 30);

        // Clears the first answer so the cancel check sees only what the second call produces.
        callback.answers.clear();
        module.photo(callback);
        request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick gives no answer at all.
        assertTrue(callback.answers.isEmpty());
    }

    /** The camera app writes its photo to the file the page gave it and answers with no data. */
    private void takePhoto(WeexPages.Callback callback, String method) throws Exception {
        callback.answers.clear();
        // Reflection lets one helper drive several methods that share the (String, JSCallback)
        // signature.
        UtilModule.class.getMethod(method, String.class, org.apache.weex.bridge.JSCallback.class)
                .invoke(module, AUTHORITY, callback);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(102402, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera intent carries the target file's URI; the photo is written through the
        // content resolver, as a camera app would write it.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(app.getContentResolver().openOutputStream(output), 64, 48);
        // No data comes back, so the module must read the file it created itself.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void takeCamera1AndTakeCamera3AnswerThePhotoAsAPath() throws Exception {
        grantCameraAndStorage();
        installApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        WeexPages.Callback callback = new WeexPages.Callback();
        // Both methods run on one callback; takePhoto clears it first, so last() is always the
        // current method's answer.
        for (String method : new String[]{"takeCamera1", "takeCamera3"}) {
            takePhoto(callback, method);
            assertImage((String) callback.last(), 64, 48);
        }
    }

    @Test
    public void takeCameraAndTakeCamera2AnswerThePhotoAsBase64AndACancelNull() throws Exception {
        grantCameraAndStorage();
        installApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        WeexPages.Callback callback = new WeexPages.Callback();
        for (String method : new String[]{"takeCamera", "takeCamera2"}) {
            takePhoto(callback, method);
            assertImage(Base64.decode((String) callback.last(), Base64.DEFAULT), 64, 48);
        }

        callback.answers.clear();
        module.takeCamera(AUTHORITY, callback);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Unlike a cancelled pick, a cancelled camera shot gives exactly one answer, and it is
        // null.
        assertEquals(1, callback.answers.size());
        assertNull(callback.last());
    }

    @Test
    public void takeCameraWhenNoImageFileCanBeMadeAnswersNull() throws Exception {
        grantCameraAndStorage();
        installApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        WeexPages.Callback callback = new WeexPages.Callback();
        module.takeCamera(AUTHORITY, callback);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The pictures folder is gone and a plain file holds its name, so no image file can be made.
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder must be empty before delete will remove it.
        for (File file : pictures.listFiles())
            file.delete();
        pictures.delete();
        new FileOutputStream(pictures).close();

        // The folder is replaced after the camera intent has started, so the failure happens while
        // the result is handled and gives exactly one null.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, callback.answers.size());
        assertNull(callback.last());
    }

    @Test
    public void startScanAnswersTheScannedText() throws Exception {
        // The scanner action only resolves once an app that answers it is installed.
        installApp("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        WeexPages.Callback callback = new WeexPages.Callback();
        module.startScan(callback);

        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        // The scanned text comes back in the SCAN_RESULT extra; the format extra is included as
        // the scanner app sets it.
        Intent scanned = new Intent().putExtra("SCAN_RESULT", "https://127.0.0.1/qr").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, scanned);

        assertEquals("https://127.0.0.1/qr", callback.last());
    }

    @Test
    public void refusedCameraPermissionShowsTheSettingsDialogAndAnswersNothing() throws Exception {
        WeexPages.Callback callback = new WeexPages.Callback();
        // No permissions are granted in this test, so the call asks for them first.
        module.takeCamera1(AUTHORITY, callback);

        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(page).getLastRequestedPermission().requestCode;
        // Denies every permission that was asked, giving the page the answer a user refusing them
        // would give.
        page.onRequestPermissionsResult(requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(ShadowDialog.getLatestDialog() instanceof LCustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The only activity started for a result carries the permission request code; no camera
        // intent follows it.
        assertEquals(requestCode, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // A refusal gives no answer to the page.
        assertTrue(callback.answers.isEmpty());
    }
}
