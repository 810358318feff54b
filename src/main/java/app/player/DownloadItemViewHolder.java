/*
 * Looks up six child views of one list item once, when the holder is created. It keeps them in
 * public fields so an adapter can bind each row without searching the view tree again.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

public class DownloadItemViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView stickerImage;
    public ImageView downloadIcon;
    public ProgressBar downloadProgress;
    public TextView nameText;
    public TextView tagText;
    public LinearLayout defaultContainer;

    public DownloadItemViewHolder(View itemView) {
        super(itemView);

        stickerImage = itemView.findViewById(EditorResources.id.sdv_image);
        downloadIcon = itemView.findViewById(EditorResources.id.iv_download);
        downloadProgress = itemView.findViewById(EditorResources.id.download_progressbar);
        nameText = itemView.findViewById(EditorResources.id.tv_name);
        tagText = itemView.findViewById(EditorResources.id.tv_tag);
        // The view with id iv_default must be a LinearLayout, because the inferred cast fails at
        // runtime otherwise.
        defaultContainer = itemView.findViewById(EditorResources.id.iv_default);
    }
}
