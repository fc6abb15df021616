/*
 * Tests CustomCameraActivity with a shadow Camera installed through @Config. DeviceCamera records
 * the camera that last started a preview, reports a chosen focus-mode list, rejects unsupported
 * focus modes in setParameters, and answers takePicture with a grey JPEG of the configured picture
 * size. The first test follows a page's takeCustomCamera request through preview, shutter and
 * confirm to the cropped file the page reads back. The second runs with only a fixed focus mode.
 * The third calls PictureUtils.compressImage directly on a noisy bitmap.
 */
package com.quarador.library.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solmera.app.OnResultListener;
import com.solmera.app.QuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ID-card camera screen, opened by the page through its action, on a landscape device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land", shadows = CustomCameraActivityTest.DeviceCamera.class)
public class CustomCameraActivityTest {

    /** Robolectric's camera, which here hands over a JPEG of the picture size it was set to. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * These are static because the activity owns the Camera; the shadow writes them and the
         * tests read them afterwards.
         */
        static DeviceCamera previewing;
        static int pictureWidth;
        /**
         * This is the focus-mode list the camera claims to support. The test that changes it
         * restores "auto" in finally, since statics outlive a single test.
         */
        static String focusModes = "auto";

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // The parameters are rewritten only when the reported list differs, and the current
            // focus mode is set to that same value so it is among the supported ones.
            if (!focusModes.equals(parameters.get("focus-mode-values"))) {
                parameters.set("focus-mode-values", focusModes);
                parameters.setFocusMode(focusModes);
            }
            return parameters;
        }

        /** As a device's camera does, refuses a focus mode that it does not offer. */
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // getSupportedFocusModes parses the focus-mode-values string, so with "fixed" an
            // activity that asks for "auto" gets this exception.
            if (!parameters.getSupportedFocusModes().contains(parameters.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            // The shadow is recorded after the preview starts, so the tests can check its preview
            // display and isPreviewing.
            previewing = this;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // pictureWidth is recorded so the test can compute the expected crop width from the
            // same size.
            Camera.Size size = getParameters().getPictureSize();
            pictureWidth = size.width;
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF808080);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Both callbacks run synchronously inside takePicture, shutter first and then the JPEG
            // callback with a null Camera argument; the raw callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void idCardCameraCropsThePictureToTheFrameAndReturnsItToThePage() throws Exception {
        QuaradorWeexActivity page = WeexPages.open(WeexPages.writeBundle("camera"));
        final Map<String, String> answer = new HashMap<String, String>();
        page.takeCustomCamera(1, 1, new OnResultListener() {
            @Override
            public void onResult(Map<String, String> result) {
                answer.putAll(result);
            }
        });
        // The started intent is resolved through the package manager, so the request must reach
        // CustomCameraActivity as declared in the manifest.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CustomCameraActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request.intent, 0).activityInfo.name);
        // The page chooses the output file and passes it as "path"; the camera writes there and
        // returns the same path as "image".
        String path = request.intent.getStringExtra("path");

        // The activity is built from a copy of the request, so it receives the same extras, path
        // included.
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, new Intent(request.intent)).setup().get();
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.sv_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so surfaceCreated is called on every
        // registered callback by hand; the assertion below shows this is what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(holder, DeviceCamera.previewing.getPreviewDisplay());
        CustomCropView frame = (CustomCropView) camera.findViewById(R.id.view_crop);
        // The crop frame keeps an ID-1 card's 85.6 by 54 mm ratio, about 1.585, within 0.01.
        assertEquals(85.6f / 54.0f, (float) frame.getWidth() / frame.getHeight(), 0.01f);

        camera.findViewById(R.id.iv_photo).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_picture).getVisibility());
        camera.findViewById(R.id.iv_ok).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra("image"));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        int screenWidth = camera.getResources().getDisplayMetrics().widthPixels;
        // The crop width is the frame width times the picture width over the screen width,
        // multiplied first. For example, a 600 px frame on a 1200 px screen with a 640 px picture
        // gives 600 * 640 / 1200 = 320.
        assertEquals(frame.getWidth() * DeviceCamera.pictureWidth / screenWidth, cropped.getWidth());

        // The camera's result is handed to the page as the system would; the page's listener then
        // gets the saved file under "imageData".
        shadowOf(page).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(cropped.getWidth(), BitmapFactory.decodeFile(answer.get("imageData")).getWidth());
    }

    @Test
    public void cameraWithoutAutofocusStillPreviewsAndTakesThePicture() throws Exception {
        // Only "fixed" is offered, so asking for auto focus would throw. previewing is cleared so
        // that the check below sees a camera started by this test.
        DeviceCamera.focusModes = "fixed";
        DeviceCamera.previewing = null;
        try {
            String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg").getPath();
            CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class,
                    new Intent().putExtra("path", path).putExtra("type", 1)).setup().get();
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            assertTrue(DeviceCamera.previewing.isPreviewing());

            camera.findViewById(R.id.iv_photo).performClick();
            camera.findViewById(R.id.iv_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            // A non-empty file at the given path shows the picture was saved without auto focus.
            assertTrue(new File(path).length() > 0);
        } finally {
            DeviceCamera.focusModes = "auto";
        }
    }

    @Test
    public void compressedPictureIsSavedWithinTheSizeCapAndStaysUsable() {
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // Seeded random colours give a picture that JPEG compresses poorly, so compressImage has
        // real work to do to get under the cap, and the seed keeps every run the same.
        Random random = new Random(1);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                picture.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "compressed.jpg");
        Bitmap compressed = PictureUtils.compressImage(picture, file);
        // The file length is divided by 1024 with integer division and compared with
        // IMAGE_MAX_SIZE, so the cap is in whole kilobytes.
        assertTrue(file.length() / 1024 <= PictureUtils.IMAGE_MAX_SIZE);
        // The returned bitmap must still be usable at its full 1000 px width, so the size cap is
        // met without downscaling.
        assertFalse(compressed.isRecycled());
        assertEquals(1000, compressed.getWidth());
    }
}
