/*
 * Looks up the child views of one inflated filter cell once, in the constructor, so
 * EditFxFilterItemAdapter can set cover, name and indicator state on every bind without searching
 * the view tree again. The casts expect the layout to use the matching widget types for these ids.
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

public class EditFxFilterItemViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView coverView;
    public ImageView downloadIcon;
    public ProgressBar loadingBar;
    public TextView nameView;
    public LinearLayout selectMask;

    public EditFxFilterItemViewHolder(View view) {
        super(view);
        coverView = (SimpleDraweeView) view.findViewById(EditorResources.IdRes2.sdv_cover);
        downloadIcon = (ImageView) view.findViewById(EditorResources.IdRes2.imv_download);
        loadingBar = (ProgressBar) view.findViewById(EditorResources.IdRes2.pgb_loading);
        nameView = (TextView) view.findViewById(EditorResources.IdRes2.tv_name);
        selectMask = (LinearLayout) view.findViewById(EditorResources.IdRes2.filter_item_select_mask);
    }
}
