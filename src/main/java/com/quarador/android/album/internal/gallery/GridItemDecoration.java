/*
 * Spaces a RecyclerView grid, giving each cell a fixed height and putting gaps only between rows
 * and between columns.
 */
package com.quarador.android.album.internal.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class GridItemDecoration extends RecyclerView.ItemDecoration {

  private final int spanCount;
  private final int spacingTop;
  private final int spacingLeft;
  private final int itemHeight;

  GridItemDecoration(int spanCount, int spacingTop, int spacingLeft, int itemWidth) {
    this.spanCount = spanCount;
    this.spacingTop = spacingTop;
    this.spacingLeft = spacingLeft;
    // Column gaps come off the width before dividing: width 1000, 4 columns and spacing 8 give
    // (1000 - 24) / 4 = 244.
    this.itemHeight = (itemWidth - (spanCount - 1) * spacingLeft) / spanCount;
  }

  int getItemHeight() {
    return itemHeight;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    view.getLayoutParams().height = itemHeight;

    int position = parent.getChildAdapterPosition(view);

    // Positions below spanCount form the first row and get no top gap; likewise the first column
    // gets no left gap.
    if (position >= spanCount) {
      outRect.top = spacingTop;
    }

    if (position % spanCount >= 1) {
      outRect.left = spacingLeft;
    }
  }
}
