/*
 * Shows media files as thumbnail rows, with a badge on GIF entries, and passes a tapped file to
 * the OnMediaClickListener. setMediaFiles swaps the list and rebinds every row, and binding reads
 * each file by position from that list.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.EditUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaFile;

import java.util.List;

public class MediaPickAdapter extends RecyclerView.Adapter<MediaPickAdapter.MediaViewHolder> {

    public interface OnMediaClickListener {
        void onClick(MediaFile mediaFile);
    }

    public MediaPickAdapter(OnMediaClickListener listener) {
        this.listener = listener;
    }

    public void setMediaFiles(List<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.layout_editor_sticker_image_pick_view_holder, parent, false);
        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // The list needs no null check here, because getItemCount reports 0 rows for a null or
        // empty list and binding then never runs; a null entry leaves the row unbound.
        final MediaFile mediaFile = mediaFiles.get(position);
        if (mediaFile != null) {
            ImageLoader.getInstance().loadImage(mediaFile.uri, holder.image);
            // The badge follows the MIME type's suffix: image/gif shows it and image/jpeg hides
            // it. mimeType must be non-null for this call.
            holder.gifBadge.setVisibility(mediaFile.mimeType.endsWith("gif") ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(mediaFile);
                }
                // All rows are rebound after the listener runs, so any change the listener made to
                // the data is drawn.
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // A list that EditUtils.isListEmpty treats as empty yields no rows, which is what protects
        // the unguarded get in onBindViewHolder.
        return EditUtils.isListEmpty(mediaFiles) ? 0 : mediaFiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {

        public MediaViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(EditorResources.IdRes2.sdv_image);
            gifBadge = itemView.findViewById(EditorResources.IdRes2.tv_label);
        }

        public SquareSimpleDraweeView image;
        public TextView gifBadge;
    }

    /**
     * May be null, in which case a tap only triggers the rebind.
     */
    private OnMediaClickListener listener;
    private List<MediaFile> mediaFiles;
}
