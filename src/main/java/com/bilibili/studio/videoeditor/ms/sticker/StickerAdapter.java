/*
 * Shows stickers in a RecyclerView with a cover image, a name, a download icon and a progress bar,
 * and turns taps into calls on a StickerActionListener. The adapter only reads the selected item:
 * a tap asks the listener to select, deselect or download. The highlight changes only after
 * setSelectedItem is called and the rows are bound again. A full bind loads the cover image and
 * then draws the rest, while a bind with payloads redraws the rest only and leaves the image
 * untouched.
 */
package com.bilibili.studio.videoeditor.ms.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.DownloadStatus2;
import app.player.FileStatusUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to setItems is used as given, not copied.
     */
    private ArrayList<StickerListItem> items = new ArrayList<>();
    private Context context;
    /**
     * Compared to each row with StickerListItem.equals, which matches on stickerInfo.id, so a
     * different object for the same sticker still highlights that row.
     */
    private StickerListItem selectedItem;
    private StickerActionListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads((StickerViewHolder) holder, position, payloads);
    }

    public void setSelectedItem(StickerListItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public StickerListItem getSelectedItem(){
        return selectedItem;
    }

    public void setItems(ArrayList<StickerListItem> items) {
        this.items = items;
    }

    public void setListener(StickerActionListener listener) {
        this.listener = listener;
    }

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public interface StickerActionListener {
        void onItemSelected(StickerListItem item);
        void onItemDeselected(StickerListItem item);
        void onDownloadRequested(StickerListItem item);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        TextView nameText;
        ImageView downloadIcon;
        ProgressBar downloadProgress;

        public StickerViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(EditorResources.id.sticker_image);
            downloadIcon = (ImageView) itemView.findViewById(EditorResources.id.sticker_download);
            downloadProgress = (ProgressBar) itemView.findViewById(EditorResources.id.download_sticker_progressbar);
            nameText = (TextView) itemView.findViewById(EditorResources.id.sticker_name);
        }
    }

    @NonNull
    public StickerViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditorResources.layout.bili_app_list_item_upper_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empty payloads mean a full bind; any non-empty payload, whatever its content, triggers only
     * the partial update.
     */
    public void bindItemWithPayloads(@NonNull StickerViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            // 局部刷新
            StickerListItem item = items.get(position);
            updateItemView(holder, item, position);
        }
    }

    public void bindItem(@NonNull StickerViewHolder holder, int position) {
        final StickerListItem item = items.get(position);
        if (item != null) {
            ImageLoader.getInstance().loadImage(item.previewItem.getUrl(), holder.coverImage);
            updateItemView(holder, item, position);
        }
    }

    /**
     * Draws everything except the cover image and sets the click listener again, so both full and
     * partial binds refresh what a tap does.
     */
    private void updateItemView(@NonNull StickerViewHolder holder, StickerListItem item, int position) {
        if (item != null) {
            holder.nameText.setText(item.stickerInfo.name);
            int fileStatus = item.stickerFileStatus;
            // The download icon shows while the file status still needs a download.
            int visibility = FileStatusUtils.needsDownload(fileStatus) ? View.VISIBLE : View.GONE;
            holder.downloadIcon.setVisibility(visibility);
            //正在下载中
            if (DownloadStatus2.isCompleted(item.downLoadStatus)) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
            }

            boolean selected = item.equals(getSelectedItem());
            holder.itemView.setSelected(selected);

            // The handler uses the file status captured at this bind, so a change of status only
            // takes effect on the next bind.
            holder.itemView.setOnClickListener((v) -> {
                if (listener != null) {
                    if (!FileStatusUtils.needsDownload(fileStatus)) {
                        //已经ok了
                        if (getSelectedItem() == null || item.stickerInfo.id != getSelectedItem().stickerInfo.id) {
                            listener.onItemSelected(item);
                        } else {
                            listener.onItemDeselected(item);
                        }
                    } else {
                        listener.onDownloadRequested(item);
                    }
                }
            });
        }
    }
}
