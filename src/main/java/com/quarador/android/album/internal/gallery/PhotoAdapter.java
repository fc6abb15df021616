/*
 * Shows image paths as grid cells with Glide thumbnails of itemSize square and tracks a numbered
 * multi-selection keyed by path. Tapping an unselected cell gives it the next number, up to
 * maxCount; tapping a selected one removes it and shifts later numbers down. The listener, taken
 * from the Context if it implements OnItemSelectedListener, hears every tap while set.
 */
package com.quarador.android.album.internal.gallery;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.android.album.R;

import java.util.List;

final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

  static final class PhotoViewHolder extends RecyclerView.ViewHolder {

    private final PhotoView    photoView;
    private final TextView countView;

    PhotoViewHolder(View itemView) {
      super(itemView);

      photoView = itemView.findViewById(R.id.iv_item_photo_adapter);
      countView = itemView.findViewById(R.id.tv_count_item_photo_adapter);
    }

    void bindPosition(int position) {
      photoView.setPosition(position);
    }

    void setClickListener(View.OnClickListener onClickListener) {
      photoView.setOnClickListener(onClickListener);
    }

    void bindFlag(String flag) {
      photoView.setFlag(flag);
    }

    boolean hasClickListener() {
      return photoView.hasOnClickListeners();
    }

    void bindCount(String count) {
      countView.setText(count);

      // An empty count hides the badge, which is how unselected cells show nothing.
      countView.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
    }

  }

  interface OnItemSelectedListener {

    void onItemSelected(String path);
  }

  /**
   * order is the 1-based number on the badge; position is refreshed on every bind so
   * compactSelections can notify the cell where the path now sits.
   */
  static final class Selection {

    Selection(int order, int position) {
      this.order = order;
      this.position = position;
    }

    int order;

    int position;

    void setPosition(int newPosition) {
      if (position != newPosition) {
        position = newPosition;
      }
    }
  }

  // 针对所有, 保存被选数据
  private final ArrayMap<String, Selection> selections;

  // 相册数据
  private List<String>              paths;

  // Layout inflater
  private final LayoutInflater      inflater;

  // 文件夹ItemSize
  private int                       itemSize;

  // 触发Item选中事件监听
  private OnItemSelectedListener    listener;

  // 控制选择上限
  private final int                 maxCount;

  PhotoAdapter(Context context, int maxCount) {
    this.inflater = LayoutInflater.from(context);

    this.maxCount = maxCount;

    this.selections = new ArrayMap<>(maxCount);

    if (context instanceof OnItemSelectedListener) {
      setSelectionListener((OnItemSelectedListener) context);
    }
  }

  //---------------------------- selector control

  private int getSelectedCount() {
    return selections.size();
  }

  // 回显选择项
  private Selection findSelection(final String path) {
    return selections.get(path);
  }

  /**
   * Runs after origin has left the map: with orders 1, 2, 3 and 2 removed, 3 becomes 2, and both
   * that cell and the removed one are redrawn.
   */
  private void compactSelections(Selection origin) {
    int size = selections.size();
    for (int i = 0; i < size; i++) {
      Selection selection = selections.valueAt(i);
      if (selection.order > origin.order) {
        // 排序
        --selection.order;
        // 更新
        notifyItemChanged(selection.position);
      }
    }
    // 更新
    notifyItemChanged(origin.position);
  }

  private void selectItem(PhotoViewHolder holder, String path, int position) {
    // The new order is the count plus one, so with 2 selected the new item gets 3; once maxCount
    // is reached the tap changes nothing.
    int order = getSelectedCount();
    if (order < maxCount) {
      ++order;
      putSelection(path, new Selection(order, position));
      holder.bindCount(String.format("%s", order));
    }
  }

  //---------------------------- maps

  private void putSelection(final String path, Selection selection) {
    selections.put(path, selection);
  }

  private Selection removeSelection(final String path) {
    return selections.remove(path);
  }

  @Override public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new PhotoViewHolder(inflater.inflate(R.layout.item_view_fallery, parent, false));
  }

  public void setItemSize(int itemSize) {
    this.itemSize = itemSize;
  }

  void setSelectionListener(OnItemSelectedListener itemSelected) {
    this.listener = itemSelected;
  }

  @Override public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
    final String path = paths.get(position);

    // Holders are recycled, so the badge is rebound from the map in both branches rather than left
    // over from the previous path.
    Selection selection = findSelection(path);

    // 绑定选择排序
    if (selection != null) {
      holder.bindCount(String.format("%s", selection.order));
      selection.setPosition(position);
    } else {
      holder.bindCount("");
    }

    // 绑定图片路径作为标识
    holder.bindFlag(path);
    // 绑定当前position
    holder.bindPosition(position);

    // 设置监听
    if (!holder.hasClickListener()) {
      // The listener is installed once per holder and reads path and position from the view at
      // click time, so a recycled holder acts on what it shows now.
      holder.setClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          PhotoView view = ((PhotoView) v);
          final String path = view.getFlag();
          final int position = view.getPosition();

          if (listener != null) {
            listener.onItemSelected(path);
          }

          // The removal result decides the toggle: a hit deselects, and a miss tries to select.
          Selection originSelection = removeSelection(path);
          if (originSelection == null) {
            // not found
            selectItem(holder, path, position);
          } else {
            compactSelections(originSelection);
          }
        }
      });
    }

    Glide.with(holder.photoView.getContext())
        .load(path)
        .override(itemSize, itemSize)
        .into(holder.photoView);
  }

  void setPaths(List<String> paths) {
    // The list is kept by reference, so later changes to it need another notify.
    this.paths = paths;
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    // Before setPaths the adapter reports no items.
    return paths != null ? paths.size() : 0;
  }
}
