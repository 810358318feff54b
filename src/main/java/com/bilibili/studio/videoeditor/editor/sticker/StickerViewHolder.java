/*
 * Holds the child views of one sticker list row, looked up once in the constructor, so
 * EditStickerAdapter's binders can swap between preview image, download icon, progress bar, add
 * icon and manage icon on each bind without searching the row again.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bilibili.studio.videoeditor.EditorResources.IdRes2;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 贴纸列表项的 ViewHolder
 */
public class StickerViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView previewImage;
    public ImageView downloadIcon;
    public ProgressBar downloadProgress;
    public ImageView addIcon;
    public ImageView manageIcon;

    public StickerViewHolder(View itemView) {
        super(itemView);
        previewImage = itemView.findViewById(IdRes2.sdv_image);
        downloadIcon = itemView.findViewById(IdRes2.iv_download);
        downloadProgress = itemView.findViewById(IdRes2.progress_bar_download);
        addIcon = itemView.findViewById(IdRes2.iv_add);
        manageIcon = itemView.findViewById(IdRes2.iv_manage);
    }
}
