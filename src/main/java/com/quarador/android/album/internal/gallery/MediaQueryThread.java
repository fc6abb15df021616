/*
 * Queries MediaStore for JPEG and PNG images, newest first, and groups their paths by parent
 * directory into an ImageFolders result. Because of the descending date order, the first image
 * seen in a directory becomes that folder's cover and is its newest image. The callback is held
 * weakly, so the result is dropped if its owner is gone. The callback is invoked on the thread
 * executing run, which after start() is this worker thread. A null result means no cursor, no
 * rows, or an exception.
 */
package com.quarador.android.album.internal.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.lang.ref.WeakReference;

final class MediaQueryThread extends Thread {

  public interface QueryCallback {

    void onImagesLoaded(ImageFolders imageFolders);
  }

  private final WeakReference<QueryCallback>  callbackRef;

  private final ContentResolver               contentResolver;

  /**
   * 构造查询Thread
   * @param context Context
   * @param callback QueryCallback
   */
  public MediaQueryThread(Context context, QueryCallback callback) {
    this.contentResolver = context.getContentResolver();
    this.callbackRef = new WeakReference<>(callback);
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      try {
        cursor.close();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  private void notifyResult(final ImageFolders imageFolders) {
    QueryCallback callback = callbackRef.get();
    if (callback != null) {
      callback.onImagesLoaded(imageFolders);
    }
  }

  /**
   * Returns null for a null or empty cursor, so the callback sees null both when there are no
   * images and when the query fails.
   */
  private ImageFolders buildFolders(Cursor cursor) {

    if (cursor != null) {
      final int count = cursor.getCount();

      if (count > 0) {
        ArrayMap<String, AlbumFolder> folders = new ArrayMap<>();

        // ImageFolders 文件夹，一个文件夹对应多个图片
        ImageFolders imageFolders = new ImageFolders(count);

        // 遍历，查找并保存文件夹
        while (cursor.moveToNext()) {
          String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

          File parentFile = new File(path).getParentFile();
          // Images without a parent directory are skipped, and they are not added to the path list
          // either.
          if (parentFile == null) {
            // not found
            continue;
          }

          imageFolders.addPath(path);

          String parent = parentFile.getAbsolutePath();

          // 查找图片所属文件夹
          AlbumFolder folder = folders.get(parent);
          // The map keys folders by absolute directory; a folder is added to imageFolders only
          // when first seen, so folder order follows each folder's newest image.
          if (folder != null) {
            folder.addImage(path);
          } else {
            folder = new AlbumFolder();
            folders.put(parent, folder);
            folder.setPath(parent);
            folder.setCover(path);
            folder.addImage(path);

            // 添加到帮助实体类
            imageFolders.addFolder(folder);
          }
        }

        return imageFolders;
      }
    }
    return null;
  }

  @Override public void run() {
    // 填充条件
    final String IMAGE_MIME_JPEG = "image/jpeg";
    final String IMAGE_MIME_PNG = "image/png";
    final String IMAGE_MIME_JPG = "image/jpg";
    // The three values fill the three placeholders of the selection in order.
    String[] selectionArgs = {IMAGE_MIME_JPEG, IMAGE_MIME_PNG, IMAGE_MIME_JPG};

    // 查询参数
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor =
        MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? or "
                + MediaStore.Images.Media.MIME_TYPE + " = ?", selectionArgs,
            MediaStore.Images.Media.DATE_ADDED + " desc");

    try {
      notifyResult(buildFolders(cursor));
    } catch (Exception e) {
      notifyResult(null);
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
  }
}
