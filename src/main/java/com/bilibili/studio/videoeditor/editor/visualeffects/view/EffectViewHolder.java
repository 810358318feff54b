/*
 * Caches the preview image and label views of one effect row, looked up by id once when the holder
 * is created, so each bind can use them directly.
 */
package com.bilibili.studio.videoeditor.editor.visualeffects.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView previewImage;
    public TextView labelText;

    public EffectViewHolder(View view) {
        super(view);
        previewImage = view.findViewById(EditorResources.IdRes2.sdv_preview);
        labelText = view.findViewById(EditorResources.IdRes2.tv_label);
    }
}
