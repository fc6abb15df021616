/*
 * Holds one image scan's result: every image path in query order and the folders those images were
 * grouped into; releaseFolders asks each folder to trimImages.
 */
package com.quarador.android.album.internal.gallery;

import java.util.ArrayList;
import java.util.List;

final class ImageFolders {

  // 文件夹
  private final List<AlbumFolder> folders;

  // 文件夹下的图片路径
  private final List<String>      paths;

  /**
   * size only presizes the path list; the folder list grows as folders are found.
   */
  ImageFolders(int size) {
    this.folders = new ArrayList<>();
    this.paths = new ArrayList<>(size);
  }

  int getImageCount() {
    return paths.size();
  }

  void addFolder(AlbumFolder folder) {
    folders.add(folder);
  }

  void addPath(String path) {
    paths.add(path);
  }

  List<AlbumFolder> getFolders() {
    return folders;
  }

  List<String> getPaths() {
    return paths;
  }

  void releaseFolders(){
    for(AlbumFolder af : folders){
      af.trimImages();
    }
  }
}
