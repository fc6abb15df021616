/*
 * Runs UtilModule's network calls against a local backend that is started once for the class and
 * keeps its files in a class-wide temporary folder. okhttp posts a service name and JSON
 * parameters to a URL and answers the reply body; the backend's reply lists the parameters and the
 * service name, which the tests read back. okhttpWithFile also sends a file, which the backend
 * saves under "uploads" by the name sent. The dialog variants must show a dialog at once and close
 * it before or as the answer arrives. checkAppVersion reads its server settings from PrefUtils and
 * either shows an update dialog or answers the up-to-date text.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.QuaradorWeexActivity;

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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UtilModule's jobs that reach the backend: service calls, uploads and the app version check. */
@RunWith(RobolectricTestRunner.class)
public class UtilModuleNetworkTest {

    /**
     * Shared by every test in the class, so files written by one test stay in place for later
     * ones.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static BackendStandIn backend;
    private QuaradorWeexActivity page;
    private UtilModule module;
    /**
     * JUnit makes a new test object for each test, so each test starts with an empty list of
     * answers.
     */
    private final WeexPages.Callback callback = new WeexPages.Callback();

    @BeforeClass
    public static void startBackend() throws Exception {
        // One stand-in for the class: each start makes a new certificate, which is slow.
        backend = new BackendStandIn(folder.getRoot());
        // Must be started before any test reads its httpUrl.
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openPage() throws Exception {
        page = WeexPages.open(WeexPages.writeBundle("network"));
        // Looks up the module on the newly opened page, so no module state is carried over from an
        // earlier test.
        module = WeexPages.module("UtilModule", page);
    }

    @Test
    public void okhttpAnswersTheServiceResult() throws Exception {
        module.okhttp(backend.httpUrl(), "searchActivity", "{\"page\":1,\"keyword\":\"助老\"}", callback);
        // Polls until the callback has at least one answer, because the reply arrives after okhttp
        // returns.
        WeexPages.idleUntil(callback.answered());

        JSONObject answer = JSON.parseObject((String) callback.last());
        // The page number was sent as the number 1 and comes back as the string "1", so the
        // parameters reach the backend as text.
        assertEquals("1", answer.get("page"));
        assertEquals("助老", answer.get("keyword"));
        assertEquals("searchActivity", answer.get("serviceName"));
    }

    @Test
    public void okhttpWithDialogShowsTheDialogUntilTheAnswer() throws Exception {
        module.okhttpWithDialog(1, backend.httpUrl(), "searchActivity", "{}", callback);
        // Checked before any idling, so the dialog has to be shown inside the okhttpWithDialog
        // call itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        WeexPages.idleUntil(callback.answered());
        assertEquals("searchActivity", JSON.parseObject((String) callback.last()).get("serviceName"));
        // By the time the answer arrives, the dialog has been dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okhttpWithoutUrlAnswersNothing() throws Exception {
        module.okhttp("", "searchActivity", "{}", callback);
        // Runs any queued main-thread work once, so an answer posted there would be delivered
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(callback.answers.isEmpty());
    }

    @Test
    public void okhttpToAnUnreachableServerAnswersNull() throws Exception {
        // Binding to port 0 picks a free port; closing the socket leaves a port where nothing is
        // listening, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        module.okhttp("http://127.0.0.1:" + closed.getLocalPort(), "searchActivity", "{}", callback);
        WeexPages.idleUntil(callback.answered());

        // Exactly one answer, and it is null; a failed connection is still answered, unlike an
        // empty URL.
        assertEquals(Collections.singletonList(null), callback.answers);
    }

    @Test
    public void okhttpWithFileUploadsTheFile() throws Exception {
        byte[] photo = "photo bytes".getBytes("UTF-8");
        File file = writeFile("IMG_0001.jpg", photo);
        // The name sent ("头像.jpg") differs from the name on disk; the backend stores the upload
        // under the name sent, as the last assertion shows.
        module.okhttpWithFile(backend.httpUrl(), "uploadPhoto", "{\"userId\":\"7\"}", "file", "头像.jpg", file.getPath(), callback);
        WeexPages.idleUntil(callback.answered());

        JSONObject answer = JSON.parseObject((String) callback.last());
        assertEquals("7", answer.get("userId"));
        assertEquals("file", answer.getJSONArray("files").getJSONObject(0).get("field"));
        assertEquals("头像.jpg", answer.getJSONArray("files").getJSONObject(0).get("fileName"));
        // The saved bytes must match the local file byte for byte.
        assertArrayEquals(photo, Files.readAllBytes(new File(folder.getRoot(), "uploads/头像.jpg").toPath()));
    }

    @Test
    public void okhttpWithFileWithDialogShowsTheDialogUntilTheAnswer() throws Exception {
        File file = writeFile("IMG_0002.jpg", new byte[]{1, 2, 3});
        // A null file name is accepted; only the size is checked, 3 for the three bytes written.
        module.okhttpWithFileWithDialog(1, backend.httpUrl(), "uploadPhoto", "{}", "file", null, file.getPath(), callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        WeexPages.idleUntil(callback.answered());
        assertEquals(3, JSON.parseObject((String) callback.last()).getJSONArray("files").getJSONObject(0).get("size"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okhttpWithFileOfAMissingFileAnswersNull() throws Exception {
        // No idling here: the null answer for a missing file must be given during the call itself.
        module.okhttpWithFile(backend.httpUrl(), "uploadPhoto", "{}", "file", null,
                new File(folder.getRoot(), "missing.jpg").getPath(), callback);

        assertEquals(Collections.singletonList(null), callback.answers);
    }

    @Test
    public void okhttpWithFileWithoutUrlAnswersNull() throws Exception {
        File file = writeFile("IMG_0003.jpg", new byte[]{1});
        // Unlike okhttp, an empty URL here is answered with null, and that answer is also given
        // during the call.
        module.okhttpWithFile("", "uploadPhoto", "{}", "file", null, file.getPath(), callback);

        assertEquals(Collections.singletonList(null), callback.answers);
    }

    @Test
    public void checkAppVersionOffersTheNewerVersion() throws Exception {
        // Both files go into the folder the backend was given; the properties line holds the
        // version 99 and the APK's file name under the key Android_APK.
        writeFile("zyfw.apk", "apk".getBytes("UTF-8"));
        writeFile("versions.properties", "Android_APK=99 zyfw.apk\n".getBytes("UTF-8"));
        // The settings the launcher saves, with the backend stand-in as the server.
        PrefUtils.setString(page, "appBaseURLKey", backend.httpUrl());
        // Current version 1 is lower than the 99 offered, so the module should offer the newer
        // version.
        PrefUtils.setInt(page, "appCurrentVersionKey", 1);
        PrefUtils.setString(page, "appMethodNameKey", "restservices/appapi/studiov2_app_searchLastVersion");
        // Must match the key used in versions.properties.
        PrefUtils.setString(page, "appParameterNameKey", "Android_APK");
        PrefUtils.setString(page, "nameKey", "AndroidPMPhoneTest");
        PrefUtils.setString(page, "authoritiesNameKey", "com.quarador.android.zyfw.provider");
        module.checkAppVersion(callback);

        // Waits for the dialog rather than for the callback; this path is checked by the dialog
        // text and the request count.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains("有新版本，请及时更新。"));
        // Exactly one request reached the version endpoint.
        assertEquals(1, backend.requestCount("studiov2_app_searchLastVersion"));
    }

    @Test
    public void checkAppVersionWithoutSettingsAnswersUpToDate() throws Exception {
        // None of the PrefUtils settings are saved in this test.
        module.checkAppVersion(callback);
        WeexPages.idleUntil(callback.answered());

        // The up-to-date text is the one and only answer.
        assertEquals(Arrays.<Object>asList("您已是最新版本"), callback.answers);
    }

    /**
     * Creates or overwrites a file at the top of the shared folder; the stream is closed only if
     * the write succeeds.
     */
    private File writeFile(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }
}
