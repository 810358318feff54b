/*
 * Holds the thumbnail view of one frame cell, looked up once; UpperEditorFrameAdapter also resizes
 * this view's parent as the frame container.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

public class UpperEditorFrameViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView imageView;

    public UpperEditorFrameViewHolder(View itemView) {
        super(itemView);
        imageView = (SimpleDraweeView) itemView.findViewById(EditorResources.IdRes2.iv);
    }
}
