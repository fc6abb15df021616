package com.quarador.mobile.checkVersion;

import static testsupport.Views.find;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarador.mobile.loaddata.SSLSocketClient;
import com.quarador.mobile.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's update checks against the backend stand-in, set up as FirstActivity sets them,
 * with the stand-in's address. The version query goes over http (under Robolectric the Apache
 * client's https scheme clashes with android-all's legacy org.apache.http classes); the packages
 * come over https, as the download code needs. Conscrypt is off: as the first provider it breaks the
 * JDK's TLS set-up in the stand-in's server when this class runs first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateChecksTest {
    private static final String METHOD = "restservices/appapi/studiov2_app_searchLastVersion";
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn backend;
    private Activity activity;
    /**
     * Counts onNoNewVersion and noNewVersion callbacks; because each test has its own instance,
     * the assertions read calls from the current test only.
     */
    private int noNewVersion;
    /**
     * Counts onRefresh callbacks of the Weex checker, which the tests take as the signal that a
     * new bundle is in place.
     */
    private int refreshed;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class and stopped after the last test, so all tests share one
        // server and differ only in the files they write.
        backend = new BackendStandIn(folder.getRoot());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        WeexPages.freshStatics();
        // External storage is marked mounted because the package files are written and read under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain Activity serves as host; the checkers use it for dialogs, toasts and the install
        // intent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void apkCheckDownloadsNewerVersionAndInstalls() throws Exception {
        // Server version 2 against the current version 1 set in checkApk counts as newer, so a
        // confirm dialog appears. After 确定 is pressed, the test waits until the install activity
        // is queued.
        byte[] apk = serve("app.apk", "new apk".getBytes("UTF-8"));
        serve("versions.properties", "Android_APK=2 app.apk".getBytes("UTF-8"));
        checkApk();
        press("确定");
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        // The install intent opens the download through the provider authority given in checkApk.
        // The saved copy, named after setAppName, must hold exactly the served bytes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.quarador.android.zyfw.provider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(
                new File(activity.getExternalFilesDir("QuaradorDown"), "AndroidPMPhoneTest.apk").toPath()));
        // A newer version that installs does not report onNoNewVersion.
        assertEquals(0, noNewVersion);
    }

    @Test
    public void apkForcedUpdateOffersOnlyConfirm() throws Exception {
        serve("app.apk", "forced apk".getBytes("UTF-8"));
        // The extra line isdislist=1 marks the update as forced; the dialog then has no 取消 button,
        // so the user cannot skip it.
        serve("versions.properties", "Android_APK=2 app.apk\nAndroid_APK.isdislist=1".getBytes("UTF-8"));
        checkApk();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(window, Button.class, "确定") != null);
        assertNull(find(window, Button.class, "取消"));
    }

    @Test
    public void apkCheckWithSameVersionGoesOn() throws Exception {
        serve("app.apk", "same apk".getBytes("UTF-8"));
        // With the same version 1 as the current one, the check reports onNoNewVersion once and
        // shows no dialog at all.
        serve("versions.properties", "Android_APK=1 app.apk".getBytes("UTF-8"));
        checkApk();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNewVersion == 1;
            }
        });

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void apkCheckWithWrongMd5DoesNotInstall() throws Exception {
        serve("app.apk", "new apk".getBytes("UTF-8"));
        serve("other.apk", "another apk".getBytes("UTF-8"));
        // A second file name follows the package, and other.apk holds different bytes. The
        // downloaded app.apk therefore fails its check and a toast appears. onNoNewVersion fires
        // once so start-up can go on, and no installer is started.
        serve("versions.properties", "Android_APK=2 app.apk other.apk".getBytes("UTF-8"));
        checkApk();
        press("确定");
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals("下载失败，请重新启动应用并保证网络通畅", ShadowToast.getTextOfLatestToast());
        assertEquals(1, noNewVersion);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weexFirstRunUnpacksBundledZip() throws Exception {
        serve("bundle.zip", zip("dist/index.js", "// server"));
        // The server's version 67 equals the assets version set in checkWeexZip and no version is
        // saved yet, so no dialog needs pressing. The check unpacks into the target, saves 67 and
        // calls onRefresh and noNewVersion once each. Only the file's existence is checked, not
        // which zip it came from.
        serve("versions.properties", "WeexZipNew=67 bundle.zip".getBytes("UTF-8"));
        File target = checkWeexZip();
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNewVersion == 1;
            }
        });

        assertEquals(1, refreshed);
        assertTrue(new File(target, "dist/index.js").isFile());
        assertEquals(67, PrefUtils.getInt(activity, "currentZIPVersionKeyvolunteerNew", 0));
    }

    @Test
    public void weexNewerZipReplacesTheBundle() throws Exception {
        serve("bundle.zip", zip("dist/index.js", "// version 68"));
        serve("versions.properties", "WeexZipNew=68 bundle.zip".getBytes("UTF-8"));
        // A saved version of 67 against 68 on the server makes the check offer a download. old.js
        // stands for a file of the previous bundle, which must be gone afterwards.
        PrefUtils.setInt(activity, "currentZIPVersionKeyvolunteerNew", 67);
        File old = new File(activity.getExternalFilesDir("Weex/volunteerNew"), "dist/old.js");
        old.getParentFile().mkdirs();
        old.createNewFile();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // the stand-in's certificate is self-signed; trust it as UpdataAPK2 makes the process do
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketClient.getTLSSocketFactory());
        try {
            final File target = checkWeexZip();
            press("确定");
            WeexPages.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return refreshed == 1;
                }
            });

            // The replaced bundle holds the new zip's text, the old file is removed and the saved
            // version moves to 68, with no noNewVersion report.
            assertEquals("// version 68", new String(Files.readAllBytes(new File(target, "dist/index.js").toPath()), "UTF-8"));
            assertFalse(old.exists());
            assertEquals(68, PrefUtils.getInt(activity, "currentZIPVersionKeyvolunteerNew", 0));
            assertEquals(0, noNewVersion);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    @Test
    public void weexZipThatFailsToUnpackKeepsTheBundle() throws Exception {
        // The served bytes are not a zip, so unpacking fails after the download.
        serve("bundle.zip", "not a zip".getBytes("UTF-8"));
        serve("versions.properties", "WeexZipNew=68 bundle.zip".getBytes("UTF-8"));
        PrefUtils.setInt(activity, "currentZIPVersionKeyvolunteerNew", 67);
        File bundle = new File(activity.getExternalFilesDir("Weex/volunteerNew"), "dist/index.js");
        bundle.getParentFile().mkdirs();
        bundle.createNewFile();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketClient.getTLSSocketFactory());
        try {
            checkWeexZip();
            press("确定");
            // the download dialog closes when the package has been checked and unpacked
            WeexPages.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });

            // The existing bundle file survives, the saved version stays 67 and onRefresh is never
            // called.
            assertTrue(bundle.isFile());
            assertEquals(67, PrefUtils.getInt(activity, "currentZIPVersionKeyvolunteerNew", 0));
            assertEquals(0, refreshed);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    /**
     * Configures UpdataAPK2 with current version 1. The app name decides the downloaded file's
     * name, and the provider authority appears in the install intent's uri.
     */
    private void checkApk() {
        UpdataAPK2 apk = new UpdataAPK2(activity);
        apk.setCheckVersionListener(new UpdataAPK2.CheckVersionListener() {
            @Override
            public void onNoNewVersion() {
                noNewVersion++;
            }
        });
        apk.setBaseurl(backend.httpUrl() + "/NVSILEAP");
        apk.setCurrentVersion(1);
        apk.setMark(1);
        apk.setMethodName(METHOD);
        apk.setParameterName("Android_APK");
        apk.setAppName("AndroidPMPhoneTest");
        apk.setProviderAuthority("com.quarador.android.zyfw.provider");
        apk.checkVersion();
    }

    /**
     * Configures UpdataWeexZip1 for the volunteerNew bundle with assets version 67. It unpacks
     * into the app's Weex/volunteerNew external folder, which is returned for the assertions.
     */
    private File checkWeexZip() {
        File target = activity.getExternalFilesDir("Weex/volunteerNew");
        UpdataWeexZip1 weex = new UpdataWeexZip1(activity);
        weex.setOnStartRefreshListener(new UpdataWeexZip1.OnStartRefreshListener() {
            @Override
            public void onRefresh() {
                refreshed++;
            }

            @Override
            public void noNewVersion() {
                noNewVersion++;
            }
        });
        weex.setBaseurl(backend.httpUrl() + "/NVSILEAP");
        weex.setMethodName(METHOD);
        weex.setParameterName("WeexZipNew");
        weex.setAppName("volunteerNew");
        weex.setAssetsVersion(67);
        weex.setUnZIPDic(target.getPath());
        weex.checkVersion();
        return target;
    }

    /** Waits for the latest dialog and presses its button with the given text, as a user would. */
    private void press(final String text) throws Exception {
        // A one-element array lets the polling callback hand the found button back, since an
        // anonymous class cannot assign a local variable.
        final Button[] button = new Button[1];
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Polled while the looper idles: the dialog may not exist or show yet, so the
                // lookup repeats until the button appears.
                button[0] = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), Button.class, text) : null;
                return button[0] != null;
            }
        });
        // performClick runs the button's listener as a tap would.
        button[0].performClick();
    }

    private byte[] serve(String name, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
        out.write(content);
        out.close();
        return content;
    }

    /**
     * Builds a one-entry zip in memory; closing the stream writes the central directory, without
     * which the bytes would not be a readable archive.
     */
    private static byte[] zip(String entry, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(content.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}
