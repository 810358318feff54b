/*
 * Grid adapter over a working list of custom stickers taken from
 * CustomizeStickerProvider.copyStickers. Drags swap entries, and delete taps move a sticker into
 * deletedStickers. Nothing reaches the provider until the activity calls persistDeletedStickers
 * and reads getStickers. Binding uses the scrolling and changed flags plus each item view's tag to
 * choose between a placeholder, a forced reload and skipping a reload the holder already shows.
 * The listener is told about every reorder and deletion so the activity can record them.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.EditUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Set after any move or deletion so the next binds reload images for positions whose sticker
     * may have changed; reset by setScrolling.
     */
    private boolean changed = false;
    private List<EditCustomizeSticker> deletedStickers;
    private Context context;
    private StickerChangeListener listener;
    private boolean scrolling;
    private List<EditCustomizeSticker> stickers;

    public interface StickerChangeListener {
        void onOrderChanged();

        void onStickerDeleted();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        public SquareSimpleDraweeView image;
        public TextView deleteButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.image = (SquareSimpleDraweeView) itemView.findViewById(EditorResources.IdRes2.sdv_image);
            this.deleteButton = (TextView) itemView.findViewById(EditorResources.IdRes2.tv_delete);
        }
    }

    public StickerAdapter(Context context, StickerChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.stickers = CustomizeStickerProvider.getInstance(context).copyStickers();
        this.deletedStickers = new ArrayList();
    }

    /**
     * Called on every scroll state change; clearing changed means later binds fall back to the tag
     * check.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        this.changed = false;
    }

    /**
     * Swaps the two positions and always accepts the move; changed is set even when the positions
     * are equal.
     */
    public boolean onItemMoved(int fromPos, int toPos) {
        if (fromPos != toPos) {
            Collections.swap(this.stickers, fromPos, toPos);
            notifyItemMoved(fromPos, toPos);
            if (this.listener != null) {
                this.listener.onOrderChanged();
            }
        }
        this.changed = true;
        return true;
    }

    public void persistDeletedStickers() {
        CustomizeStickerProvider.getInstance(this.context).deleteStickers(this.deletedStickers);
    }

    public List<EditCustomizeSticker> getStickers() {
        return this.stickers;
    }

    @Override
    @NonNull
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.layout_editor_customize_sticker_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, final int position) {
        // Three cases: while scrolling, show a placeholder and clear the tag so the next idle bind
        // reloads; after a change, always load and tag; otherwise load only if the tag is empty,
        // i.e. this holder has shown no image yet.
        final EditCustomizeSticker sticker = (EditCustomizeSticker) this.stickers.get(position);
        if (this.scrolling) {
            ImageLoader.getInstance().setPlaceholder(EditorResources.DrawableIds.ic_editor_placeholder_default, holder.image);
            holder.itemView.setTag((Object) null);
        } else if (this.changed) {
            String uri = sticker.getAvailablePreviewUri();
            BLog.e("CustomizeStickerManagerAdapter", "onBindViewHolder position: " + position + " uri: " + uri);
            ImageLoader.getInstance().loadImage(uri, holder.image);
            holder.itemView.setTag(uri);
        } else {
            String oldTag = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(oldTag)) {
                String uri = sticker.getAvailablePreviewUri();
                BLog.e("CustomizeStickerManagerAdapter", "position " + position + " uri: " + uri);
                ImageLoader.getInstance().loadImage(uri, holder.image);
            }
            holder.itemView.setTag(sticker.getAvailablePreviewUri());
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes by object, then rebinds everything with changed set, because every later
                // position now holds a different sticker.
                StickerAdapter.this.stickers.remove(sticker);
                StickerAdapter.this.deletedStickers.add(sticker);
                if (StickerAdapter.this.listener != null) {
                    StickerAdapter.this.listener.onStickerDeleted();
                }
                StickerAdapter.this.changed = true;
                StickerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports 0 whenever EditUtils.isListEmpty says the list is empty.
        return EditUtils.isListEmpty(this.stickers) ? 0 : this.stickers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position and
        // its tag describes what that position last displayed.
        return position;
    }
}
