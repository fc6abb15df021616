/*
 * Shows AlbumFolder rows in a RecyclerView, each with a cover loaded through Glide, the folder
 * name and its image count. Folders only arrive through addFolders, and a tap on a row is passed
 * to the registered OnFolderClickListener with that row's folder. Each bind stores the row
 * position as a tag on the item view, so a single click listener per recycled view can find the
 * folder at click time.
 */
package com.quarador.android.album.internal.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.android.album.R;

import java.util.ArrayList;
import java.util.List;

/* package-private */ final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

  private final Context context;

  private final LayoutInflater inflater;

  private final List<AlbumFolder> folders;

  private OnFolderClickListener listener;

  public FolderAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.folders = new ArrayList<AlbumFolder>(8);
  }

  @Override
  public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.item_view_window_folder, parent, false);
    return new FolderViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(FolderViewHolder holder, int position) {
    AlbumFolder albumFolder = folders.get(position);
    Glide.with(context).load(albumFolder.getCover()).into(holder.cover);
    holder.nameText.setText(albumFolder.getName());
    // The count is formatted through "%s" because a bare int passed to setText would be read as a
    // string resource id.
    holder.countText.setText(String.format("%s", albumFolder.getCount()));
    // The tag has to be refreshed on every bind: the click listener below is installed only once
    // per recycled view and reads the position from the tag when the click happens.
    holder.bindPosition(position);
    // Set click listener
    if (!holder.hasClickListener()) {
      holder.setItemClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position comes from the tag set by bindPosition. The listener field is read at
          // click time, so a listener set after binding still gets clicks.
          int position = (Integer) v.getTag();
          if (listener != null) {
            listener.onFolderClick(folders.get(position));
          }
        }
      });
    }
  }

  public void setOnFolderClickListener(OnFolderClickListener listener) {
    this.listener = listener;
  }

  public void addFolders(List<AlbumFolder> folders) {
    // Folders are appended, not replaced: adding 3 folders and then 2 more shows 5 rows.
    this.folders.addAll(folders);
    this.notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return folders != null ? folders.size() : 0;
  }

  public interface OnFolderClickListener {
    void onFolderClick(AlbumFolder albumFolder);
  }

  /* package-private */ static class FolderViewHolder extends RecyclerView.ViewHolder {

    final ImageView cover;

    final TextView nameText;

    final TextView countText;

    private final View rootView;

    FolderViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;
      cover = itemView.findViewById(R.id.tv_item_preview);
      nameText = itemView.findViewById(R.id.tv_item_name);
      countText = itemView.findViewById(R.id.tv_item_count);
    }

    void bindPosition(int position) {
      rootView.setTag(position);
    }

    void setItemClickListener(View.OnClickListener listener) {
      rootView.setOnClickListener(listener);
    }

    boolean hasClickListener() {
      return rootView.hasOnClickListeners();
    }
  }
}
