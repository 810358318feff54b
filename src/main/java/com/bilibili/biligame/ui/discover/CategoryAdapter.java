/*
 * Builds the rows of the discover category list. The adapter hands every new row to
 * CategoryViewHolder. That holder inflates the category item layout and finds its icon, name,
 * count and arrow views once, then fills them from a BiligameCategory on each bind. Bind also
 * stores the category as the row view's tag, which DiscoverCategoryFragment's click listener reads
 * back.
 */
package com.bilibili.biligame.ui.discover;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.GameImageLoader;
import app.player.ItemAdapter2;

import com.bilibili.biligame.api.BiligameCategory;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

public class CategoryAdapter extends BaseListAdapter {
    @Override
    public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets a category row, since createCategoryHolder never branches on
        // viewType.
        return this.createCategoryHolder(parent, viewType);
    }

    public CategoryAdapter.CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's listener.
        return CategoryAdapter.CategoryViewHolder.create(parent, this);
    }

    static class CategoryViewHolder extends BaseListAdapter.ItemViewHolder {
        StaticImageView icon;
        TextView nameText;
        TextView countText;
        ImageButton arrowButton;

        public CategoryViewHolder(View itemView, ItemAdapter2 listener) {
            super(itemView, listener);
            // Each cast assumes the layout holds a view of that exact type under the id.
            this.icon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_category_icon);
            this.nameText = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_category_name);
            this.countText = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_category_count);
            this.arrowButton = (ImageButton) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_category_arrow);
        }

        @Override
        public void bindItem(Object item) {
            // The cast throws ClassCastException if the adapter's item is not a BiligameCategory.
            this.bind((BiligameCategory) item);
        }

        public static CategoryAdapter.CategoryViewHolder create(ViewGroup parent, ItemAdapter2 listener) {
            // attachToRoot is false because the RecyclerView adds the row itself; the parent only
            // supplies the layout params.
            View root = LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_item_discover_category_item, parent, false);
            return new CategoryAdapter.CategoryViewHolder(root, listener);
        }

        public void bind(BiligameCategory category) {
            // Rows are recycled, so without the else branch a category with no icon would keep a
            // previous row's picture.
            if (!TextUtils.isEmpty(category.tagIcon)) {
                GameImageLoader.loadImage(category.tagIcon, this.icon);
            } else {
                this.icon.setImageDrawable(null);
                // Forget the last URL too, or GameImageLoader skips reloading it on a later bind.
                this.icon.setTag(AppResources6.IdRes2.image_tag_url_game, null);
            }

            this.nameText.setText(category.tagName);
            this.countText.setText(category.gameCount);
            // DiscoverCategoryFragment's click listener reads this tag to find out which category
            // was tapped.
            this.itemView.setTag(category);
        }
    }
}
