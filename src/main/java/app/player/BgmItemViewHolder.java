/*
 * Holds the cover image and label views of one row in a Bgm RecyclerView list. Both are looked up
 * once in the constructor, so binding code can reuse the fields instead of searching the item view
 * again.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Bgm 列表中的item
 */
public class BgmItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * 封面
     */
    public SimpleDraweeView coverView;
    /**
     * 标签文字
     */
    public TextView labelView;

    public BgmItemViewHolder(@NonNull View itemView) {
        super(itemView);
        coverView = (SimpleDraweeView) itemView.findViewById(EditorResources.IdRes2.sdv_cover);
        labelView = (TextView) itemView.findViewById(EditorResources.IdRes2.tv_label);
    }
}
