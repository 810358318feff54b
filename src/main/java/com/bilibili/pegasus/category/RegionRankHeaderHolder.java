/*
 * Displays a category's rank header. bindData stores the category metadata as the item view's tag,
 * and the click listener set once in the constructor reads it back to open the rank page for mTid
 * and record the click.
 */
package com.bilibili.pegasus.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.R;

import com.bilibili.pegasus.router.PegasusRouter;

import tv.danmaku.bili.category.CategoryMeta;

class RegionRankHeaderHolder extends CategoryFragmentBase.CategoryViewHolder {

    private RegionRankHeaderHolder(final View itemView) {
        super(itemView);
        itemView.findViewById(R.id.rank).setOnClickListener(v -> {
            // bindData must run before any click, because the cast expects a CategoryMeta tag.
            final CategoryMeta meta = (CategoryMeta) itemView.getTag();
            PegasusRouter.openRank(v.getContext(), 1, meta.mTid);
            CategoryTracker.trackHomeRankClick(meta.mTypeName);
        });
    }

    static RegionRankHeaderHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_grid_item_region_rank_header, parent, false);
        return new RegionRankHeaderHolder(view);
    }

    @Override
    public void bindData(Object data) {
        itemView.setTag(data);
    }
}
