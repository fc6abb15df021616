/*
 * Turns a folder path into the name shown for it. It takes the text after the last slash, and if
 * that matches one of the key strings read through GalleryContext, it returns the matching
 * translated string instead. Any other name is returned unchanged.
 */
package com.quarador.android.album.internal.gallery;

import android.text.TextUtils;

import com.quarador.android.album.R;

/*
 * Deal with folder names
 */
/* package-private */ final class FolderNames {

  /**
   * Get character sequence for display
   */
  /* package-private */ static String getDisplayName(String path) {
    // When the path has no slash, lastIndexOf gives -1 and the whole path is kept. A trailing
    // slash yields an empty name, for example "/a/b/" gives "".
    String originName = path.substring(path.lastIndexOf("/") + 1);
    // Translate folder name if possible
    int resourceId = 0;
    if (TextUtils.equals(originName, GalleryContext.getStringResource(R.string.lib_album_string_news_article_key))) {
      resourceId = R.string.lib_album_string_news_article;
    } else if (TextUtils.equals(originName, GalleryContext.getStringResource(R.string.lib_album_string_screenshot_key))
        || TextUtils.equals(originName, GalleryContext.getStringResource(R.string.lib_album_string_screenshots_key))) {
      resourceId = R.string.lib_album_string_screenshot;
    } else if (TextUtils.equals(originName.toLowerCase(), GalleryContext.getStringResource(R.string.lib_album_string_camera_key))) {
      resourceId = R.string.lib_album_string_camera;
    }
    // Zero means no key matched, so the raw segment is returned.
    return resourceId == 0 ? originName : GalleryContext.getStringResource(resourceId);
  }
}
