/*
 * Feed ad holder for a cancellable dynamic-card layout whose main job is to give the base class
 * its ad size: the full screen width, and a height derived from the screen width. Each size is
 * computed on first use and cached in a field.
 */
package com.bilibili.ad.adview.feed.adlarge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils3;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.feed.dynamic.BaseSingleDynamicViewHolder;

public class FeedAdLargeSDViewHolder extends BaseSingleDynamicViewHolder {

    private int coverWidth;
    private int coverHeight;

    public static FeedAdLargeSDViewHolder create(ViewGroup parent) {
        int layout = ResourceIds13.Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1;
        return new FeedAdLargeSDViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public FeedAdLargeSDViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getAdWidth() {
        // A cached value of 0 or less counts as not yet computed, so the width is measured again
        // on the next call.
        if (coverWidth > 0) {
            return coverWidth;
        }
        coverWidth = DimensionUtils3.getScreenWidth(context7);
        return coverWidth;
    }

    @Override
    protected int getAdHeight() {
        if (coverHeight > 0) {
            return coverHeight;
        }
        // The height is a third of the screen width less 39dp, truncated and scaled by 0.75, plus
        // 87dp. For example, with a 1080 px screen and 39dp and 87dp equal to 117 and 261 px: 963
        // / 3 = 321, then 321 × 0.75 + 261 = 501.75, truncated to 501.
        coverHeight = (int) ((int) ((DimensionUtils3.getScreenWidth(context7) - DimensionUtils3.dpToPxWithContext(context7, 39f)) / 3f) * 0.75f + DimensionUtils3.dpToPxWithContext(context7, 87f));
        return coverHeight;
    }

    @Override
    public View getView() {
        return null;
    }
}
