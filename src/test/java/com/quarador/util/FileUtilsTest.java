/*
 * Serves a small JPEG from a local backend and checks what FileUtils.loadImg does with it. The
 * file must be stored byte for byte in the app's external Pictures directory under an
 * image_<digits>.jpg name, a success toast must show, and the media scanner must be asked to index
 * the new file.
 */
package com.quarador.util;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private BackendStandIn backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void loadImgDownloadsThePictureAndSavesItToTheAlbum() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "backend");
        root.mkdirs();
        // Eight bytes that begin with the JPEG start marker FF D8 and end with the end marker FF
        // D9, small enough to compare exactly.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        FileOutputStream out = new FileOutputStream(new File(root, "pic.jpg"));
        out.write(picture);
        out.close();
        backend = new BackendStandIn(root);
        backend.start();

        FileUtils.loadImg(app, backend.httpUrl() + "/pic.jpg");
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "图片保存到相册成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The directory must hold only this file, so the count also shows that nothing else was
        // written.
        File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("image_\\d+\\.jpg"));
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The scan request is the most recent broadcast, and its data URI must be the saved file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }
}
