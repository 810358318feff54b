/*
 * Backs the sticker picker panel grid, where position 0 is a settings cell and every later
 * position shows one stored sticker, offset by one. A tap on the settings cell calls onAddClicked,
 * and a tap on a sticker passes it to onStickerSelected. A long press shows StickerPreviewPopup
 * above the cell and reports the sticker. A touch listener closes the preview when the finger
 * lifts or the gesture is cancelled. The list is read at construction and again on each reload.
 */
package com.bilibili.bplus.baseplus.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.DimensionUtils2;

import com.bilibili.bplus.baseplus.AppResources.ResDrawable;
import com.bilibili.bplus.baseplus.AppResources.ResId;
import com.bilibili.bplus.baseplus.AppResources.ResLayout;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class StickerPanelAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private static int itemSize;
    private Context context;
    private List<Sticker> stickers;
    private StickerPreviewPopup previewPopup;
    private PanelListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PanelViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StickerPanelAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        stickers = StickerManager.loadStickers(context);
        previewPopup = new StickerPreviewPopup(context);
        // Same square-cell size as the management grid: screen width minus five 6dp gaps, divided
        // by four. It is static, so the newest instance's value wins.
        itemSize = (DimensionUtils2.getScreenWidth(context) - DimensionUtils2.dpToPx(context, 6.0F) * 5) / 4;
    }

    public PanelViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(ResLayout.layout_bplusbase_sticker_item, parent, false);

        // Only the image view is resized; the root keeps its inflated size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)itemView.findViewById(ResId.image_view).getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;

        PanelViewHolder viewHolder = new PanelViewHolder(itemView);
        return viewHolder;
    }


    public void bindHolder(PanelViewHolder holder, int position) {
        if (position == 0) {
            holder.image.setImageResource(ResDrawable.ic_bplusbase_sticker_settings);
            // Holders are recycled, so sticker cells clear the background with resource 0 in case
            // this holder last showed the settings cell.
            holder.image.setBackgroundDrawable(ContextCompat.getDrawable(holder.image.getContext(), ResDrawable.shape_sticker_settings_bg));
        } else {
            holder.image.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(Uri.fromFile(getSticker(position).getFile()).toString(), holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size() + 1;
    }

    private Sticker getSticker(int position) {
        // Position 0 has no sticker; passing it gives index -1, so callers skip it.
        return stickers.get(position - 1);
    }

    class PanelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView image;

        public PanelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (SimpleDraweeView) itemView.findViewById(ResId.image_view);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() != 0) {
                        Sticker sticker = getSticker(getAdapterPosition());
                        previewPopup.show(v, sticker.getFile(), getPreviewBackground(getAdapterPosition()));
                        if (listener != null) {
                            listener.onStickerLongClicked(sticker);
                        }
                    }
                    // Returning false leaves the long press unconsumed, so releasing after it also
                    // delivers a normal click, which selects the sticker.
                    return false;
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Makes sure the preview popup is dismissed when the press
                    // is released or cancelled.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        previewPopup.dismiss();
                    }
                    // Returning false passes every event on to the view's own click and long-click
                    // handling.
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so it must be set before any tap.
            if (getAdapterPosition() == 0) {
                listener.onAddClicked();
            } else {
                listener.onStickerSelected(getSticker(getAdapterPosition()));
            }
        }
    }

    public void reload() {
        // Replaces the list with a fresh read and rebinds every cell.
        stickers = StickerManager.loadStickers(context);
        notifyDataSetChanged();
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses a preview bubble by column, for a four-column grid: positions 4 and 8 get the left
     * variant, 1, 2, 5 and 6 the middle one, and 3 and 7 the right one.
     */
    private int getPreviewBackground(int position) {
        if (position % 4 == 0) {
            return ResDrawable.bg_sticker_preview_left;
        } else if (position % 4 == 1 || position % 4 == 2) {
            return ResDrawable.bg_sticker_preview_mid;
        } else {
            return ResDrawable.bg_sticker_preview_right;
        }
    }

    public interface PanelListener {
        void onAddClicked();
        void onStickerSelected(Sticker sticker);
        void onStickerLongClicked(Sticker sticker);
    }
}
