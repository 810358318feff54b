/*
 * Holds the views of one folder row and opens the folder's detail page. The constructor sets 6dp
 * top and bottom padding and a zero bottom margin on the row. It also makes the checkbox
 * non-clickable so taps reach the row's click listener set in the adapter.
 */
package com.bilibili.music.app.ui.favorite.folder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.PageOpener;
import app.player.R;

import com.bilibili.lib.image.drawee.StaticImageView;
import app.player.DensityUtils;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.ui.menus.detail.MenuDetailPager;

public class FavoriteFolderViewHolder extends RecyclerView.ViewHolder {

    public StaticImageView coverImage;
    public TextView statusText;
    public TextView titleText;
    public CheckBox checkBox;
    public ImageView sortIcon;

    public FavoriteFolderViewHolder(View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.iv_cover);
        statusText = itemView.findViewById(R.id.tv_status);
        titleText = itemView.findViewById(R.id.tv_menu_title);
        checkBox = itemView.findViewById(R.id.iv_checkbox);
        sortIcon = itemView.findViewById(R.id.iv_sort);

        // The checked state changes only through the adapter's `setChecked`, and a tap falls
        // through to the row.
        checkBox.setClickable(false);
        int padding = DensityUtils.dpToPx(itemView.getContext(), 6.0F);
        itemView.setPadding(0, padding, 0, padding);
        // Inflated with the RecyclerView as parent, so the row's layout params are
        // `RecyclerView.LayoutParams`.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.bottomMargin = 0;
        itemView.setLayoutParams(params);
    }

    public void openDetail(FavoriteFolder folder) {
        // Skips holders that no longer have an adapter position.
        if (getAdapterPosition() != -1) {
            PageOpener.open(itemView.getContext(), new MenuDetailPager(folder.menuId, folder.id, "other"), -1);
        }
    }
}
