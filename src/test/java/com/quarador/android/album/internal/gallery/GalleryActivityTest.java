package com.quarador.android.album.internal.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.album.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static testsupport.Views.find;
import static org.robolectric.Shadows.shadowOf;

/** The multi-image picker over the device's MediaStore images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** The device's media provider: an images table that answers MediaStore queries. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with a null path, so the database lives in memory and each setupContentProvider
         * call starts with an empty images table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_data text, mime_type text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and sort order go straight to SQLite and the URI is
            // ignored, so filtering and ordering come entirely from the activity's own query.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // As the device's provider does, the change is notified on the new item's own URI.
            Uri item = Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
            // An observer registered on the collection URI hears this notification only if it
            // registered with notifyForDescendants set to true.
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update are stubs, because the tests only insert and query.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String addImage(String name, String mimeType, long dateAdded) throws Exception {
        // Images without a folder go to DCIM, the folder the tests treat as the default.
        return addImage("DCIM", name, mimeType, dateAdded);
    }

    private static String addImage(String folder, String name, String mimeType, long dateAdded) throws Exception {
        // Each folder name becomes its own directory, so images in different folders have
        // different parent directories and the test can pick a folder by that name.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(folder);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // A real 8×8 PNG is written so that the file exists and decodes. The stored mime type is
        // set separately and need not match the contents, as with moving.gif.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Inserting through the resolver reaches MediaProvider.insert, which fires the change
        // notification.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    @Test
    public void galleryListsTheImagesAndReturnsAtMostCountSelectedPaths() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String first = addImage("first.png", "image/png", 100);
        String second = addImage("second.jpg", "image/jpeg", 200);
        addImage("third.png", "image/png", 300);
        addImage("moving.gif", "image/gif", 400);

        // Four rows are inserted but the grid and the total label show 3, so the row with the GIF
        // mime type is left out.
        GalleryActivity gallery = open(2);
        RecyclerView grid = showing(gallery, 3);
        assertEquals("共3张", ((TextView) gallery.findViewById(R.id.tv_total)).getText().toString());

        // Newest first: third, second, first. The third tap goes past the limit of 2.
        grid.getChildAt(2).findViewById(R.id.iv_item_photo_adapter).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_item_photo_adapter).performClick();
        grid.getChildAt(0).findViewById(R.id.iv_item_photo_adapter).performClick();
        // The third tap, on the newest image, is refused with the limit tip. The count stays at 2
        // of 2, and the result holds only first and second.
        assertEquals("最多只能选择2张图片", ((TextView) gallery.findViewById(R.id.tv_tips)).getText().toString());
        TextView confirm = (TextView) gallery.findViewById(R.id.tv_config);
        assertEquals("完成(2/2)", confirm.getText().toString());

        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(new HashSet<String>(Arrays.asList("file://" + first, "file://" + second)),
                new HashSet<String>(Arrays.asList(shadowOf(gallery).getResultIntent().getStringArrayExtra("output"))));
    }

    @Test
    public void aPhotoTakenWhileTheGalleryIsOpenIsListed() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addImage("first.png", "image/png", 100);
        GalleryActivity gallery = open(9);
        showing(gallery, 1);

        // This image is inserted after the activity is running, so the grid can reach 2 children
        // only by reacting to the provider's change notification.
        addImage("taken.jpg", "image/jpeg", 200);
        showing(gallery, 2);
    }

    @Test
    public void aFolderPickedAgainAfterAReloadShowsItsImages() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addImage("first.png", "image/png", 100);
        // One image is in DCIM and one in Trips, so the unfiltered grid shows 2.
        addImage("Trips", "photo.jpg", "image/jpeg", 200);
        GalleryActivity gallery = open(9);
        showing(gallery, 2);
        pickFolder(gallery, "Trips");
        showing(gallery, 1);

        // A new DCIM image is added while Trips is picked, and the grid shows 3, so the reload
        // went back to all images. Picking Trips again must then filter down to 1.
        addImage("second.png", "image/png", 300);
        showing(gallery, 3);
        pickFolder(gallery, "Trips");
        showing(gallery, 1);
        assertEquals("Trips", ((TextView) gallery.findViewById(R.id.tv_folder)).getText().toString());
    }

    private static GalleryActivity open(int count) {
        AlbumParams params = AlbumParams.create();
        // count is the cap on how many images can be selected.
        params.count = count;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("extra_album_params", params);
        // Writing the intent to a Parcel and reading it back sends AlbumParams through its parcel
        // form. Inside one process an extra would otherwise reach the activity as the very same
        // object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Waits until the grid shows count images. */
    private static RecyclerView showing(GalleryActivity gallery, final int count) throws Exception {
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rcv_photos);
        // The condition is polled through WeexPages.idleUntil rather than checked once, because
        // the grid's children may appear only after loading has run.
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == count;
            }
        });
        return grid;
    }

    /** Opens the folder list and taps the folder of that name. */
    private static void pickFolder(GalleryActivity gallery, String name) throws Exception {
        // Clicking R.id.folder opens the folder list, which Robolectric records as the latest
        // PopupWindow.
        gallery.findViewById(R.id.folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) find(list, TextView.class, name).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
