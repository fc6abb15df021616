/*
 * Holds one gallery folder's image paths, with a cover path and a display name. setPath derives
 * the name and the id from the folder path, images are appended one at a time, and getCount counts
 * the list unless a positive count is already stored.
 */
package com.quarador.android.album.internal.gallery;

import java.util.ArrayList;
import java.util.List;

/* package-private */ final class AlbumFolder {

  private final ArrayList<String> images = new ArrayList<String>(32);

  private int id;

  private int count;

  private String name;

  private String cover;

  /* package-private */ int getCount() {
    // A count of zero or less is replaced by the list size and then cached. For example, with 3
    // images the first call stores 3, and adding a fourth image afterwards still returns 3.
    if (count <= 0) {
      count = images.size();
    }
    return count;
  }

  /* package-private */ void addImage(String image) {
    images.add(image);
  }

  /* package-private */ List<String> getImages() {
    return images;
  }

  /* package-private */ void setCover(String cover) {
    this.cover = cover;
  }

  /* package-private */ String getCover() {
    return cover;
  }

  /* package-private */ void setPath(String path) {
    if (path != null) {
      name = FolderNames.getDisplayName(path);
      // The id is the path's hash, so two folders built from equal paths get equal ids.
      id = path.hashCode();
    }
  }

  /* package-private */ int getId() {
    return id;
  }

  /* package-private */ String getName() {
    return name;
  }

  /* package-private */ void trimImages() {
    images.trimToSize();
  }
}
