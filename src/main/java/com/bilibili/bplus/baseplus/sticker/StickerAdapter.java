/*
 * Backs the sticker-management grid, where position 0 is an add cell and every later position
 * shows one stored sticker, offset by one. Stickers come from StickerManager and are wrapped in
 * SelectableSticker so each carries its own selected flag. setSelectionMode switches the whole
 * grid between browsing and picking. In picking mode, taps on sticker images flip their flags, and
 * the listener is told through onSelectionChanged. Outside picking mode, the add cell reports taps
 * through onAddClicked. getSelectedStickers reads the flags back so the activity can delete those
 * files.
 */
package com.bilibili.bplus.baseplus.sticker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.DimensionUtils2;
import app.player.ThemeUtils;

import com.bilibili.bplus.baseplus.AppResources.ResColor;
import com.bilibili.bplus.baseplus.AppResources.ResDrawable;
import com.bilibili.bplus.baseplus.AppResources.ResId;
import com.bilibili.bplus.baseplus.AppResources.ResLayout;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Each holder made for a sticker cell (view type 2) goes in here so setSelectionMode and
     * clearSelection can restyle cells already on screen without a rebind; the add cell's holder
     * is never added.
     */
    private Set<StickerViewHolder> holders = new HashSet<>();
    private LayoutInflater inflater;
    private static int itemSize;
    private Context context;
    private List<SelectableSticker> stickers;
    private StickerViewHolder addHolder;
    private boolean selectionMode = false;
    private Listener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StickerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Four square cells with five 6dp gaps across the screen width, integer-divided: on a
        // 1080px screen at 3x density, (1080 - 5 * 18) / 4 = 247px. The field is static, so this
        // value replaces the one from any earlier instance.
        itemSize = (DimensionUtils2.getScreenWidth(context) - DimensionUtils2.dpToPx(context, 6.0F) * 5) / 4;
        loadStickers();
    }

    /**
     * Each call builds fresh SelectableSticker wrappers, so selection flags from before the call
     * are dropped.
     */
    private void loadStickers() {
        List<Sticker> data = StickerManager.loadStickers(context);
        stickers = new ArrayList<>(data.size());
        for (Sticker sticker : data) {
            stickers.add(new SelectableSticker(sticker.getFile()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the add cell (type 1); every other position is a sticker (type 2).
        return position == 0 ? 1 : 2;
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(ResLayout.layout_bplusbase_sticker_manage_item, parent, false);

        // Both the image and the root view get itemSize so every cell is square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.findViewById(ResId.image).getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;

        itemView.getLayoutParams().height = itemSize;
        itemView.getLayoutParams().width = itemSize;
        StickerViewHolder viewHolder = new StickerViewHolder(itemView);
        if (viewType == 2) {
            holders.add(viewHolder);
        }
        return viewHolder;
    }

    public void bindHolder(StickerViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            holder.selectIndicator.setVisibility(View.GONE);
            holder.image.setImageResource(ResDrawable.ic_sticker_add);
            // In selection mode the add cell is disabled and its image fills the cell; otherwise
            // it is enabled and drawn at 40dp.
            if (selectionMode) {
                holder.image.setEnabled(false);
                holder.image.getLayoutParams().height = itemSize;
                holder.image.getLayoutParams().width = itemSize;
            } else {
                holder.image.setEnabled(true);
                holder.image.getLayoutParams().height = DimensionUtils2.dpToPx(context, 40.0F);
                holder.image.getLayoutParams().width = DimensionUtils2.dpToPx(context, 40.0F);
            }
            addHolder = holder;
        } else {
            if (selectionMode) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectIndicator.setVisibility(View.GONE);
            }
            holder.image.getLayoutParams().height = itemSize;
            holder.image.getLayoutParams().width = itemSize;
            // Position p shows stickers[p - 1]. The image loads from the file URI, and the checked
            // state is restored from the stored flag so a recycled holder never keeps a previous
            // sticker's look.
            ImageLoader.getInstance().displayImage(Uri.fromFile(getSticker(position).getFile()).toString(), holder.image);
            holder.setChecked(getSticker(position).selected);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add cell, so an empty sticker list still yields one item.
        return stickers.size() + 1;
    }

    private SelectableSticker getSticker(int position) {
        // Callers only pass positions above 0 for real stickers; 0 gives null.
        return position == 0 ? null : stickers.get(position - 1);
    }

    /**
     * Tracked sticker holders are updated in place, while only position 0 is rebound so the add
     * cell switches between its enabled and disabled forms. Leaving selection mode also clears
     * every flag.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        for (StickerViewHolder holder : holders) {
            if (selectionMode) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectIndicator.setVisibility(View.INVISIBLE);
            }
        }
        notifyItemChanged(0);

        if (!selectionMode) {
            clearSelection();
        }
    }

    private void clearSelection() {
        for (SelectableSticker sticker : stickers) {
            sticker.selected = false;
        }
        for (StickerViewHolder holder : holders) {
            holder.setChecked(false);
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView image;
        ImageView selectIndicator;
        GradientDrawable indicatorBackground;

        StickerViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(ResId.image);
            image.setOnClickListener(this);
            selectIndicator = (ImageView) itemView.findViewById(ResId.select_indicator);
            indicatorBackground = (GradientDrawable) selectIndicator.getBackground();
        }

        void setChecked(boolean checked) {
            // mutate() gives this holder its own drawable state, so recoloring one indicator does
            // not recolor others that share the same background. Unchecked uses a translucent
            // black.
            GradientDrawable background = (GradientDrawable) indicatorBackground.mutate();
            background.setColor(checked ?
                    ThemeUtils.getThemeColor(context, ResColor.theme_color_secondary) :
                    0x66000000);
            // Resource 0 removes the checkmark image.
            selectIndicator.setImageResource(checked ? ResDrawable.ic_br_checked : 0);
        }

        @Override
        public void onClick(View v) {
            // The add cell reacts only outside selection mode; a sticker image toggles only inside
            // it. The listener is called without a null check, so setListener must come before any
            // tap.
            if (getAdapterPosition() == 0) {
                if (!selectionMode) {
                    listener.onAddClicked();
                }
            } else if (selectionMode && v == image) {
                SelectableSticker sticker = getSticker(getAdapterPosition());
                sticker.selected = !sticker.selected;
                setChecked(sticker.selected);
                listener.onSelectionChanged();
            }
        }
    }

    /**
     * Walks the list in grid order and returns only flagged entries; these are the same objects,
     * so their files are the ones the grid shows.
     */
    public List<Sticker> getSelectedStickers() {
        List<Sticker> selectedStickers = new ArrayList<>();
        for (SelectableSticker sticker : stickers) {
            if (sticker.selected) {
                selectedStickers.add(sticker);
            }
        }
        return selectedStickers;
    }

    static class SelectableSticker extends Sticker {
        boolean selected = false;

        SelectableSticker(File file) {
            super(file);
        }
    }

    /**
     * Rereads storage and rebinds every cell, losing all selections.
     */
    public void reload() {
        loadStickers();
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelectionChanged();

        void onAddClicked();
    }
}
