/*
 * An image view that also stores a string flag and an int position set by its users; it adds no
 * drawing or layout behavior of its own.
 */
package com.quarador.android.album.internal.gallery;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public final class PhotoView extends AppCompatImageView {

  private String flag;
  private int position;

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public String getFlag() {
    return flag;
  }

  public int getPosition() {
    return position;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
