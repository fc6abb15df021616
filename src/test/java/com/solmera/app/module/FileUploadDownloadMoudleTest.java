/*
 * Tests FileUploadDownloadMoudle against a local HTTP backend that serves a TemporaryFolder and
 * counts requests per file. A download starts FileDownLoadActivity: the test takes the intent the
 * page started, runs that screen itself, waits until it opens a viewer, and then reads the row it
 * saved in FileDownLoadTable through LDBHelper. Uploads pick a source in a popup, receive a faked
 * activity result, and read the JSON string the callback gets back, which reports the form fields
 * and the files sent. The backend runs once per class, while statics, the page and the module are
 * reset before each test.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.ui.FileDownLoadActivity;
import com.solmera.app.ui.QuaradorWeexDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUploadDownloadMoudleTest {
    /**
     * The FileProvider authority handed to the module; the viewer's data URI and the camera's
     * output URI are both checked against it.
     */
    private static final String PROVIDER = "com.quarador.android.zyfw.provider";
    /** A 4x4 red PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn backend;

    private QuaradorWeexActivity page;
    private FileUploadDownloadMoudle module;
    private WeexPages.Callback callback = new WeexPages.Callback();

    @BeforeClass
    public static void startBackend() throws Exception {
        byte[] content = new byte[100000];
        // The fixed seed gives the same 100000 bytes on every run, and all five names share this
        // content, so files are told apart by URL, not by MD5.
        new java.util.Random(7).nextBytes(content);
        for (String name : new String[]{"report.pdf", "notice.doc", "a.txt", "b.txt", "minutes.txt"}) {
            write(new File(folder.getRoot(), "files/" + name), content);
        }
        // The backend serves the folder root, so url(name) maps to files/<name> here.
        backend = new BackendStandIn(folder.getRoot());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openPage() throws Exception {
        WeexPages.freshStatics();
        page = WeexPages.open(WeexPages.writeBundle("files"));
        module = WeexPages.module("FileUploadDownloadMoudle", page);
    }

    @Test
    public void fileDownload() throws Exception {
        // Registers pdf so that the viewer intent can carry "application/pdf" as its type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        module.fileDownload(PROVIDER, url("report.pdf"), "report.pdf", callback);
        FileDownLoadActivity screen = downloadScreen();
        Intent view = opened(screen);
        // The download lands in the screen's external Downloads folder under the given name.
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        byte[] served = Files.readAllBytes(new File(folder.getRoot(), "files/report.pdf").toPath());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The circle bar keeps its progress in a private field, which is read by reflection and
        // equals 100 once the download is done.
        assertEquals(100, (int) ReflectionHelpers.getField(screen.findViewById(R.id.circleProcessBar), "progress"));
        // The viewer gets the file through the FileProvider.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(FileProvider.getUriForFile(screen, PROVIDER, file), view.getData());
        FileDownLoadTable row = record(url("report.pdf"));
        assertEquals("report.pdf", row.getName());
        assertEquals(file.getPath(), row.getLocalpath());
        assertEquals(md5(served), row.getMd5());
        // The saved time must fall within the last minute.
        assertTrue(System.currentTimeMillis() - row.getTime().getTime() < 60000);
    }

    @Test
    public void fileDownloadOA_youngCopyOpenedAgain() throws Exception {
        // The pref's authority wins over the page's.
        PrefUtils.setString(page, "weexFileProviderNameKey", PROVIDER);
        module.fileDownloadOA("page.provider", url("notice.doc"), "notice.doc", "会议通知", "oa/notice", callback);
        FileDownLoadActivity screen = downloadScreen();
        assertEquals("会议通知", ((TextView) screen.findViewById(R.id.fileName)).getText().toString());
        opened(screen);
        FileDownLoadTable row = record(url("notice.doc"));
        assertEquals("会议通知", row.getShowname());
        assertEquals("oa/notice", row.getNamepath());

        // The same URL asked again opens the saved copy: the screen shows "下载完成" and the backend
        // still counts a single request.
        module.fileDownloadOA("page.provider", url("notice.doc"), "notice.doc", "会议通知", "oa/notice", callback);
        FileDownLoadActivity again = downloadScreen();
        opened(again);
        assertEquals("下载完成", ((TextView) again.findViewById(R.id.downLoadDesc)).getText().toString());
        assertEquals(1, backend.requestCount("notice.doc"));
    }

    @Test
    public void fileDownload_fileOnDiskWithoutItsRecordDownloadedAgain() throws Exception {
        // Gives the table a row for another file, so minutes.txt is looked up in a table that has
        // rows but none for it.
        downloaded("b.txt");
        // Writes "old" at the exact path the download will use.
        File stale = write(new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "minutes.txt"), "old".getBytes("UTF-8"));
        module.fileDownload(PROVIDER, url("minutes.txt"), "minutes.txt", callback);
        opened(downloadScreen());
        assertEquals(1, backend.requestCount("minutes.txt"));
        // The file without a record is fetched once, and its old bytes are replaced by the served
        // content.
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "files/minutes.txt").toPath()), Files.readAllBytes(stale.toPath()));
    }

    @Test
    public void fileDownload_failureShown() throws Exception {
        // Nothing named missing.pdf was written under files/, so the backend cannot serve it.
        module.fileDownload(PROVIDER, url("missing.pdf"), "missing.pdf", callback);
        final FileDownLoadActivity screen = downloadScreen();
        final TextView desc = screen.findViewById(R.id.downLoadDesc);
        // Waits until the description reads "下载失败".
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败".equals(desc.getText().toString());
            }
        });
        // After a failure no viewer is started and no partial file is left behind.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "missing.pdf").exists());
        // A success message without a file (MESSAGE_SUCCESS = 100) keeps showing the failure.
        ((Handler) ReflectionHelpers.getField(screen, "mHandler")).obtainMessage(100).sendToTarget();
        // Runs the posted message, so that the text can be checked after the handler has seen it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", desc.getText().toString());
    }

    @Test
    public void checkFileIsModify() throws Exception {
        File changed = downloaded("a.txt");
        downloaded("b.txt");
        // Appending one byte to a.txt changes its MD5 while b.txt stays as recorded, so exactly
        // one URL is reported.
        append(changed);
        module.checkFileIsModify(Arrays.asList(url("a.txt"), url("b.txt")), callback);
        // data holds a JSON array as a string, with one object per changed file carrying its url.
        JSONArray reported = JSON.parseArray(answer().get("data"));
        assertEquals(1, reported.size());
        assertEquals(url("a.txt"), reported.getJSONObject(0).getString("url"));
    }

    @Test
    public void updateFileDownloadTable() throws Exception {
        File changed = downloaded("a.txt");
        append(changed);
        module.updateFileDownloadTable(Collections.singletonList(url("a.txt")), callback);
        assertEquals("1", answer().get("code"));
        // The update stores the MD5 of the file as it is now on disk and answers code "1".
        assertEquals(md5(Files.readAllBytes(changed.toPath())), record(url("a.txt")).getMd5());
        module.checkFileIsModify(Collections.singletonList(url("a.txt")), callback);
        // Once nothing has changed, data is absent (null) instead of an empty array.
        assertNull(answer().get("data"));
    }

    @Test
    public void fileUpload() throws Exception {
        // Grants camera and storage permissions up front, so the module goes straight to the
        // popup.
        grantPermissions();
        module.fileUpload(PROVIDER, backend.httpUrl(), "uploadService", "{\"userid\":\"u1\"}", "file", callback);
        // The "相册" choice starts ACTION_GET_CONTENT for a result.
        tapInPopup("相册");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = write(new File(folder.getRoot(), "gallery/photo.png"), java.util.Base64.getDecoder().decode(PNG));
        // Returns the PNG written under gallery/ as a file Uri, which triggers the upload.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject answer = uploadAnswer();
        assertEquals("uploadService", answer.getString("serviceName"));
        assertEquals("u1", answer.getString("userid"));
        JSONObject file = answer.getJSONArray("files").getJSONObject(0);
        assertEquals("file", file.getString("field"));
        assertTrue(file.getIntValue("size") > 0);
    }

    @Test
    public void fileUploadWithType() throws Exception {
        grantPermissions();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a capture activity, so that ACTION_IMAGE_CAPTURE resolves in Robolectric's
        // package manager.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Type 1 hides the file choice.
        module.fileUploadWithType(1, PROVIDER, backend.httpUrl(), "uploadService", "{}", "photo", callback);
        // The popup's "文件" button exists but is GONE for type 1.
        assertEquals(View.GONE, popupButton("文件").getVisibility());
        tapInPopup("拍照");
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        // The camera writes its picture to the FileProvider address it was given ("files" is the
        // app's external files folder in res/xml/file_paths.xml).
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PROVIDER, output.getAuthority());
        // Strips the "/files/" prefix and writes the PNG where that URI points; for example, a
        // path /files/a/b.jpg becomes a/b.jpg under getExternalFilesDir(null).
        write(new File(page.getExternalFilesDir(null), output.getPath().substring("/files/".length())),
                java.util.Base64.getDecoder().decode(PNG));
        // No data Intent is given, because the picture is expected at the EXTRA_OUTPUT address.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        JSONObject file = uploadAnswer().getJSONArray("files").getJSONObject(0);
        assertEquals("photo", file.getString("field"));
        assertTrue(file.getIntValue("size") > 0);
    }

    @Test
    public void fileUploadPicksAFile() throws Exception {
        grantPermissions();
        // Matches the module's pick intent (any type, openable) so that a picker resolves for it.
        Intent anyFile = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "com.example.files.Pick";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(anyFile, picker);
        module.fileUpload(PROVIDER, backend.httpUrl(), "uploadService", "{}", "doc", callback);
        tapInPopup("文件");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(102403, pick.requestCode);
        File note = write(new File(folder.getRoot(), "picked/note.txt"), "会议纪要".getBytes("UTF-8"));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        JSONObject file = uploadAnswer().getJSONArray("files").getJSONObject(0);
        assertEquals("doc", file.getString("field"));
        // The MD5 the upload reports equals the MD5 of the picked file's UTF-8 bytes, so the
        // content is sent unchanged.
        assertEquals(md5("会议纪要".getBytes("UTF-8")), file.getString("md5"));
    }

    @Test
    public void okhttpWithFileWithDialog() throws Exception {
        File note = write(new File(folder.getRoot(), "local/note.txt"), "请假单".getBytes("UTF-8"));
        module.okhttpWithFileWithDialog(1, backend.httpUrl(), "attachService", "{\"id\":\"7\"}", "attach", "text/plain", note.getPath(), callback);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A QuaradorWeexDialog shows while the request runs and has been dismissed by the time the
        // answer is read.
        assertTrue(loading instanceof QuaradorWeexDialog && loading.isShowing());
        JSONObject answer = uploadAnswer();
        assertFalse(loading.isShowing());
        assertEquals("7", answer.getString("id"));
        JSONObject file = answer.getJSONArray("files").getJSONObject(0);
        // The reported file name is taken from the local path's last segment.
        assertEquals("note.txt", file.getString("fileName"));
        assertEquals(md5("请假单".getBytes("UTF-8")), file.getString("md5"));
    }

    private static String url(String name) {
        return backend.httpUrl() + "/files/" + name;
    }

    /** The download screen the page started, running. */
    private FileDownLoadActivity downloadScreen() {
        // getNextStartedActivity consumes the intent, and Robolectric does not run the started
        // screen, so buildActivity(...).setup() creates, starts and resumes it here.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FileDownLoadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileDownLoadActivity.class, intent).setup().get();
    }

    /** The viewer intent the screen opened, once it has. */
    private static Intent opened(final FileDownLoadActivity screen) throws Exception {
        // peek leaves the intent in place until it appears; the following get then consumes it, so
        // a later call waits for a new start.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The screen's record of url, once saved. */
    private FileDownLoadTable record(final String url) throws Exception {
        // A one-element array lets the anonymous Callable hand the row back out.
        final FileDownLoadTable[] row = new FileDownLoadTable[1];
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The query is skipped while the reported table version is still 0.
                if (LDBHelper.getTableVision(page, FileDownLoadTable.class) > 0) {
                    QueryBuilder<FileDownLoadTable, ?> builder = LDBHelper.getQueryBuilder(page, FileDownLoadTable.class);
                    builder.where().eq("url", url);
                    row[0] = LDBHelper.queryForFirst(page, FileDownLoadTable.class, builder.prepare());
                }
                // A row counts only once its MD5 is set.
                return row[0] != null && row[0].getMd5() != null;
            }
        });
        return row[0];
    }

    private File downloaded(String name) throws Exception {
        module.fileDownload(PROVIDER, url(name), name, callback);
        opened(downloadScreen());
        // The record's localpath points to the file the screen actually saved.
        return new File(record(url(name)).getLocalpath());
    }

    private void grantPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Button popupButton(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Searches the newest popup's content view for the Button with this exact label.
        return testsupport.Views.find(popup.getContentView(), Button.class, text);
    }

    private static void tapInPopup(String text) {
        popupButton(text).performClick();
    }

    private JSONObject uploadAnswer() throws Exception {
        WeexPages.idleUntil(callback.answered());
        // The upload answer is a JSON string, not a map.
        return JSON.parseObject((String) callback.last());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> answer() {
        return (Map<String, String>) callback.last();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Creates any missing parent folders, for example gallery/ or picked/.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static void append(File file) throws Exception {
        // Opens the file in append mode and adds the byte 'x', which changes the MD5 while the
        // name and path stay the same.
        FileOutputStream out = new FileOutputStream(file, true);
        out.write('x');
        out.close();
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger with signum 1 keeps the digest non-negative, and %032x restores the leading
        // zeros it drops; a digest starting with 0x0f would otherwise print 31 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
