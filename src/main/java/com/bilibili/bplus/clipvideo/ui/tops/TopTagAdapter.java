/*
 * Shows a row of text tags with one highlighted as selected, and reports taps to an
 * OnTagClickListener with the tag and its current adapter position. setTags replaces the list and
 * redraws every row, while setSelectedIndex moves the highlight by redrawing only the old and new
 * rows. selectedIndex starts at 0, so the first tag is highlighted until the host picks another.
 */
package com.bilibili.bplus.clipvideo.ui.tops;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources7;

import java.util.List;

public class TopTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<String> tags;
  private int selectedIndex;
  private OnTagClickListener listener;

  public void setListener(OnTagClickListener listener) {
    this.listener = listener;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
    notifyDataSetChanged();
  }

  /**
   * Also redraws position when it is already selected, so repeating the call refreshes that row.
   */
  public void setSelectedIndex(int position) {
    if (selectedIndex != position) {
      int previous = selectedIndex;
      selectedIndex = position;
      notifyItemChanged(previous);
    }
    notifyItemChanged(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    return new TagViewHolder(
        LayoutInflater.from(parent.getContext())
            .inflate(AppResources7.LayoutIds.bili_clip_video_layout_tags_item, parent, false));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof TagViewHolder) {
      final String tag = tags.get(position);
      TagViewHolder tagHolder = (TagViewHolder) holder;
      tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // The position passed is read from holder.getAdapterPosition() at click time, not the position captured
            // at bind.
            listener.onTagClick(holder.getAdapterPosition(), tag);
          }
        }
      });
      // Stores the bind-time position on the view as its tag.
      tagHolder.itemView.setTag(position);
      // Each bind compares the row with selectedIndex, which is why setSelectedIndex only needs to
      // request redraws.
      tagHolder.itemView.setSelected(selectedIndex == position);
      // A null or empty tag clears the text view: TextView shows null as "".
      tagHolder.text.setText(tag);
    }
  }

  @Override
  public int getItemCount() {
    // Zero rows until setTags supplies a non-null list.
    return tags == null ? 0 : tags.size();
  }

  class TagViewHolder extends RecyclerView.ViewHolder {

    TextView text;

    public TagViewHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(AppResources7.ViewIds.text1);
    }
  }

  public interface OnTagClickListener {

    void onTagClick(int position, String tag);
  }
}
