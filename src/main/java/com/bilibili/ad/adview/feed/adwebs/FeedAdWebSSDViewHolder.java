package com.bilibili.ad.adview.feed.adwebs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils3;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.feed.dynamic.BaseSingleDynamicViewHolder;

/**
 * Dynamic web ad holder with a density-scaled fixed height and full screen width.
 */
public class FeedAdWebSSDViewHolder extends BaseSingleDynamicViewHolder {

    public static FeedAdWebSSDViewHolder create(ViewGroup parent) {
        int layoutId = ResourceIds13.Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1;
        return new FeedAdWebSSDViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public FeedAdWebSSDViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getAdHeight() {
        // Not cached: both height and width are recomputed on every call.
        return DimensionUtils3.scaleByDpi(context, 233);
    }

    @Override
    protected int getAdWidth() {
        return DimensionUtils3.getScreenWidth(context);
    }


    @Override
    public View getView() {
        // Always null, so callers must cope with no view.
        return null;
    }
}
