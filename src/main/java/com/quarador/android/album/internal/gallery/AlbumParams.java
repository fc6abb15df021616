package com.quarador.android.album.internal.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options that GalleryActivity gets under "extra_album_params". The picker sets count, the screen
 * enforces maxCount (9 unless changed). The two meet in the parcel: a count above 0 travels as
 * the limit, so the copy the screen reads has maxCount equal to the requested count.
 */
public final class AlbumParams implements Parcelable {

  public int count;

  int maxCount = 9;

  private AlbumParams() {
  }

  public static AlbumParams create() {
    return new AlbumParams();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(count > 0 ? count : maxCount);
  }

  public static final Creator<AlbumParams> CREATOR = new Creator<AlbumParams>() {
    @Override
    public AlbumParams createFromParcel(Parcel source) {
      AlbumParams params = new AlbumParams();
      params.count = source.readInt();
      params.maxCount = params.count;
      return params;
    }

    @Override
    public AlbumParams[] newArray(int size) {
      return new AlbumParams[size];
    }
  };
}
