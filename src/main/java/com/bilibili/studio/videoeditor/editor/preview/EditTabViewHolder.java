/*
 * Holds one tab row and finds its icon and label views once at creation, so each bind can set them
 * directly.
 */
package com.bilibili.studio.videoeditor.editor.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class EditTabViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;

    public TextView label;

    public EditTabViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(EditorResources.IdRes2.iv_icon);
        label = (TextView) itemView.findViewById(EditorResources.IdRes2.tv_label);
    }
}
