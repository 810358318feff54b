package com.bilibili.studio.videoeditor.ms.caption;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the caption panels: templates (type 1), fonts (2) or colours (3). A tap on an item that
 * is there (local or downloaded) selects it; one still to fetch is marked downloading and handed
 * to the listener to download. Items are found by their id for the download's results.
 */
public class CaptionListAdapter extends RecyclerView.Adapter<CaptionListAdapter.ItemHolder> {
    public static final int TYPE_TEMPLATE = 1;
    public static final int TYPE_FONT = 2;
    public static final int TYPE_COLOR = 3;

    private final Context context;
    private final int type;
    private List<CaptionListItem> items;
    private OnCaptionClickListener listener;

    public CaptionListAdapter(Context context, @Nullable List<CaptionListItem> items, int type) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.type = type;
    }

    public void setOnCaptionClickListener(OnCaptionClickListener listener) {
        this.listener = listener;
    }

    public List<CaptionListItem> getItems() {
        return items;
    }

    public void setItems(@Nullable List<CaptionListItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return items.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Nullable
    public CaptionListItem getSelectedItem() {
        int position = getSelectedPosition();
        return position < 0 ? null : items.get(position);
    }

    public int getSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) return i;
        }
        return -1;
    }

    /** The selected item's id, -1 with none. */
    public int getSelectedId() {
        CaptionListItem item = getSelectedItem();
        return item == null ? -1 : item.getId();
    }

    public void selectFirst() {
        select(items.isEmpty() ? -1 : 0);
    }

    public void clearSelection() {
        select(-1);
    }

    private void select(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Nullable
    private CaptionListItem findById(int id) {
        for (CaptionListItem item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    public void markDownloaded(int id) {
        CaptionListItem item = findById(id);
        if (item != null) {
            item.setDownloaded(true);
            item.setDownloading(false);
            notifyDataSetChanged();
        }
    }

    public void markDownloadCancelled(int id) {
        CaptionListItem item = findById(id);
        if (item != null) {
            item.setDownloading(false);
            notifyDataSetChanged();
        }
    }

    public void setAssetId(int id, String assetId) {
        CaptionListItem item = findById(id);
        if (item != null) item.setAssetID(assetId);
    }

    public void setAssetPath(int id, String path) {
        CaptionListItem item = findById(id);
        if (item != null) item.setAssetPath(path);
    }

    /** Redraws the item at position, whose download was called off. */
    public void resetDownloading(int position) {
        notifyItemChanged(position);
    }

    public void setAssetLic(int id, String lic) {
        CaptionListItem item = findById(id);
        if (item != null) item.setAssetLic(lic);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.bili_app_list_item_caption_material, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final CaptionListItem item = items.get(position);
        if (type == TYPE_COLOR) {
            holder.cover.setImageDrawable(null);
            holder.cover.setBackgroundColor(item.getFontColor());
            holder.name.setText(null);
        } else {
            holder.cover.setBackgroundColor(Color.TRANSPARENT);
            if (item.getImageLocal() != 0) {
                holder.cover.setImageResource(item.getImageLocal());
            } else if (!TextUtils.isEmpty(item.getImageHttp())) {
                ImageLoader.getInstance().loadImage(item.getImageHttp(), holder.cover);
            }
            holder.name.setText(type == TYPE_FONT ? item.getFontName() : item.getTmpName());
        }
        holder.itemView.setSelected(item.isSelected());
        holder.state.setVisibility(item.isLocal() || item.isDownloaded() ? View.GONE : View.VISIBLE);
        holder.state.setText(item.isDownloading() ? R.string.caption_material_downloading : R.string.caption_material_download);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at < 0) return;
            if (item.isLocal() || item.isDownloaded()) {
                select(at);
                if (listener != null) listener.onItemSelected(at, item);
            } else if (!item.isDownloading()) {
                item.setDownloading(true);
                notifyItemChanged(at);
                if (listener != null) listener.onItemDownload(at, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnCaptionClickListener {
        void onItemSelected(int position, CaptionListItem item);

        void onItemDownload(int position, CaptionListItem item);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView state;

        ItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_caption_material);
            name = itemView.findViewById(R.id.tv_caption_material_name);
            state = itemView.findViewById(R.id.tv_caption_material_state);
        }
    }
}
