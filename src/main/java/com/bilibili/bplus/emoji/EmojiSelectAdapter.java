/*
 * Shows each emoji's first frame in a RecyclerView and passes a tapped emoji to an
 * OnEmojiSelectListener. Frames load from files when firstFrame is set and from resources
 * otherwise; a null array shows no items.
 */
package com.bilibili.bplus.emoji;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.EmojiResources;

public class EmojiSelectAdapter extends RecyclerView.Adapter {
  private Context context;
  private LayoutInflater inflater;
  private EmojiItem[] emojis;
  private OnEmojiSelectListener listener;

  public EmojiSelectAdapter(Context context, EmojiItem[] emojis) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.emojis = emojis;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vh, int i) {
    return createEmojiViewHolder(vh, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
    bindEmoji((EmojiViewHolder) vh, i);
  }

  public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
    // The layout's root must be an ImageView, since the holder casts itemView to one; viewType is
    // not used.
    return new EmojiViewHolder(inflater.inflate(EmojiResources.LayoutIds.layout_emoji_select_item, parent, false));
  }

  public void bindEmoji(EmojiViewHolder holder, int position) {
    if (!TextUtils.isEmpty(emojis[position].firstFrame)) {
      // The file is decoded on every bind; a null result, such as for a missing file, leaves the
      // image empty.
      holder.imageView.setImageDrawable(emojis[position].getFirstFrameDrawable(context));
    } else {
      holder.imageView.setImageResource(emojis[position].getFirstFrameId());
    }
  }

  @Override
  public int getItemCount() {
    return emojis != null ? emojis.length : 0;
  }

  public void setListener(OnEmojiSelectListener listener) {
    this.listener = listener;
  }

  public interface OnEmojiSelectListener {
    void onEmojiSelected(EmojiItem emojiItem);
  }


  public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView imageView;

    public EmojiViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      imageView = (ImageView) itemView;
    }

    @Override
    public void onClick(View v) {
      // A listener must be set before taps arrive; getAdapterPosition gives the item's current
      // position, not the one at bind time.
      listener.onEmojiSelected(emojis[getAdapterPosition()]);
    }
  }
}
