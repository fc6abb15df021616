/*
 * Tests the ZipUtil helpers: zipping a folder and unzipping it back, gzip string packing, file
 * MD5, failure reports for unreadable sources and damaged archives, and unpacking a zip from app
 * assets. Files are made in a per-test temporary folder through write and zip. listAll walks an
 * unpacked tree to find files wherever unZipFile put them.
 */
package com.quarador.mobile.util;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders, so nested paths like sub/b.txt can be written directly.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void zipAFolderAndUnzipItBack() throws Exception {
        File src = tmp.newFolder("src");
        File a = write(new File(src, "a.txt"), "first");
        // The nested file checks that subfolders survive the trip.
        File b = write(new File(src, "sub/b.txt"), "second");
        File zip = new File(tmp.getRoot(), "pack.zip");
        assertTrue(ZipUtil.zipDirOrFile(src, zip));

        File out = tmp.newFolder("out");
        assertTrue(ZipUtil.unZipFile(zip, out));
        // Files are looked up by name anywhere under out, so the test does not depend on whether a
        // top folder is kept; contents are compared through their MD5.
        File[] found = listAll(out);
        boolean sawA = false, sawB = false;
        for (File f : found) {
            if (f.getName().equals("a.txt")) sawA = ZipUtil.getFileMD5(f).equals(ZipUtil.getFileMD5(a));
            if (f.getName().equals("b.txt")) sawB = ZipUtil.getFileMD5(f).equals(ZipUtil.getFileMD5(b));
        }
        assertTrue(sawA && sawB);
    }

    /**
     * Breadth-first walk with a queue of folders; only regular files are returned.
     */
    private File[] listAll(File dir) {
        java.util.List<File> files = new java.util.ArrayList<File>();
        java.util.ArrayDeque<File> todo = new java.util.ArrayDeque<File>();
        todo.add(dir);
        while (!todo.isEmpty()) {
            File[] children = todo.poll().listFiles();
            for (File c : children) {
                if (c.isDirectory()) todo.add(c); else files.add(c);
            }
        }
        return files.toArray(new File[0]);
    }

    @Test
    public void gzipStringRoundTrip() {
        String text = "{\"name\":\"volunteer\",\"list\":[1,2,3,4,5,6,7,8,9]}";
        // compressString gives gzip output as a String, so the packed form differs from the input
        // and unCompressString restores it. Text that is not gzip gives null.
        String packed = ZipUtil.compressString(text);
        assertNotEquals(text, packed);
        assertEquals(text, ZipUtil.unCompressString(packed));
        assertNull(ZipUtil.unCompressString("not gzip"));
    }

    @Test
    public void md5OfAFileIsLowerCaseHex() throws Exception {
        File f = write(new File(tmp.getRoot(), "abc.txt"), "abc");
        // The MD5 of abc is the standard test value, written as 32 lower-case hex digits; a
        // missing file gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ZipUtil.getFileMD5(f));
        assertNull(ZipUtil.getFileMD5(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void zipReportsAFileItCannotRead() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "first");
        // A symbolic link to a missing file shows in the folder listing but cannot be opened, so
        // zipDirOrFile must return false instead of throwing.
        Files.createSymbolicLink(new File(src, "gone.txt").toPath(), new File(tmp.getRoot(), "missing").toPath());

        assertFalse(ZipUtil.zipDirOrFile(src, new File(tmp.getRoot(), "pack.zip")));
    }

    @Test
    public void unZipFileReportsADamagedEntry() throws Exception {
        File zip = new File(tmp.getRoot(), "pack.zip");
        // Two entries; only the first is damaged below, at offset 0.
        zip(zip, "a.txt", "b.txt");
        RandomAccessFile damage = new RandomAccessFile(zip, "rw");
        damage.write(0); // the first entry's local header no longer starts with its signature
        damage.close();

        assertFalse(ZipUtil.unZipFile(zip, tmp.newFolder("out")));
    }

    @Test
    public void unZipOfAnAssetMakesTheEntriesFolders() throws Exception {
        // flat.zip holds dist/index.js with no entry for the dist folder, so unZip must create
        // parent folders itself.
        File inner = new File(tmp.getRoot(), "flat.zip");
        zip(inner, "dist/index.js");
        File apk = new File(tmp.getRoot(), "assets.apk");
        // An archive with the zip under assets/ acts as an asset path, which the hidden
        // addAssetPath method loads into a new AssetManager through reflection.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        out.putNextEntry(new ZipEntry("assets/flat.zip"));
        out.write(Files.readAllBytes(inner.toPath()));
        out.close();
        final AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        // The wrapper hands those assets to unZip in place of the application's own.
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        File target = new File(tmp.getRoot(), "out");
        ZipUtil.unZip(context, "flat.zip", target.getPath());
        // The zip helper writes each entry's own name as its text, so the content equals the path.
        assertEquals("dist/index.js", new String(Files.readAllBytes(new File(target, "dist/index.js").toPath()), "UTF-8"));
    }

    /** A zip holding each named file (its name as its text) and no folder entries. */
    private void zip(File zip, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        // Closing writes the central directory; each entry is closed when the next one is put.
        out.close();
    }
}
