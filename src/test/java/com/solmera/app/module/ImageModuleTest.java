/*
 * Tests ImageModule's image dialogs against a local HTTP backend that serves one PNG and counts
 * requests. Each test opens an "image" page, asks the module for a dialog, and finds its
 * PhotoView, ViewPager or labels in the newest dialog. Image loading finishes on later main-looper
 * frames, so idleFramesUntil advances the looper in 20 ms steps until a condition holds. The
 * backend starts once per class and is stopped after all tests have run.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;
import uk.co.senab.photoview.PhotoView;

import static testsupport.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageModuleTest {
    /** A 4x4 red PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn backend;
    /**
     * The PNG's full URL, shared by every test and set once the backend knows its address.
     */
    private static String photo;
    private ImageModule module;

    @BeforeClass
    public static void startBackend() throws Exception {
        File png = new File(folder.getRoot(), "img/photo.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        out.write(java.util.Base64.getDecoder().decode(PNG));
        out.close();
        backend = new BackendStandIn(folder.getRoot());
        backend.start();
        // The path matches the file written above, relative to the served folder root.
        photo = backend.httpUrl() + "/img/photo.png";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openPage() throws Exception {
        module = WeexPages.module("ImageModule", WeexPages.open(WeexPages.writeBundle("image")));
    }

    @Test
    public void showImageDialog() throws Exception {
        module.showImageDialog(photo);
        final PhotoView image = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PhotoView.class, null);
        // Glide fetches the page's URL from the stand-in and sets the decoded image.
        idleFramesUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // The image is fetched exactly once for this dialog.
        assertEquals(1, backend.requestCount("/img/photo.png"));
        // The PhotoView still allows zooming once the image is set.
        assertTrue(image.canZoom());
    }

    @Test
    public void showImageDialog1() throws Exception {
        // Three URLs with start index 1 give the label "2/3", that is index plus one over the
        // count; the middle URL names a file that was never written.
        module.showImageDialog1(new String[]{photo, backend.httpUrl() + "/img/missing.png", photo}, 1);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        final ViewPager pager = find(root, ViewPager.class, null);
        assertEquals("2/3", find(root, TextView.class, "2/3").getText().toString());
        // The missing image (the page shown) gets the retry label.
        idleFramesUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
                return page != null && find(page, TextView.class, "加载失败，请重试。").getVisibility() == View.VISIBLE;
            }
        });
        // Paging to item 2 updates the label to "3/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", find(root, TextView.class, "3/3").getText().toString());
    }

    @Test
    public void showImageDialog1_badIndexOrEmptyList() throws Exception {
        // An empty list opens no dialog, so the newest dialog stays null.
        module.showImageDialog1(new String[]{}, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // Index 5 lies outside the two images, so the pager starts at item 0 with the label "1/2".
        module.showImageDialog1(new String[]{photo, photo}, 5);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(0, find(root, ViewPager.class, null).getCurrentItem());
        assertEquals("1/2", find(root, TextView.class, "1/2").getText().toString());
    }

    private static void idleFramesUntil(final Callable<Boolean> condition) throws Exception {
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each check first advances the main looper by 20 ms, so posted load and layout
                // work runs between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.call();
            }
        });
    }
}
