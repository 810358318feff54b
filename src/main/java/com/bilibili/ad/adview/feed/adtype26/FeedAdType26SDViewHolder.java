/*
 * Sizes a dynamic feed ad card from the screen width. The width is the full screen width. The
 * height scales a 32 dp-inset width by 0.56 and adds 74 dp. Each value is computed once and then
 * reused.
 */
package com.bilibili.ad.adview.feed.adtype26;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils3;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.feed.dynamic.BaseSingleDynamicViewHolder;

public class FeedAdType26SDViewHolder extends BaseSingleDynamicViewHolder {


    private int defaultHeight;
    private int cardHeight;

    public static FeedAdType26SDViewHolder create(ViewGroup parent) {
        int layout = ResourceIds13.Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FeedAdType26SDViewHolder(view);
    }

    public FeedAdType26SDViewHolder(final View itemView) {
        super(itemView);
    }

    @Override
    protected int getAdHeight() {
        // Any positive cached value is returned as is, and zero means it is not yet computed. For
        // example, a width of 1080 and dp results of 96 and 222 give (984 * 0.56) + 222 = 773.04,
        // truncated to 773.
        if (cardHeight > 0) {
            return cardHeight;
        }
        cardHeight = (int) ((DimensionUtils3.getScreenWidth(context) - DimensionUtils3.dpToPxWithContext(context, 32f)) * 0.56f +
                DimensionUtils3.dpToPxWithContext(context, 74f));
        return cardHeight;
    }

    @Override
    protected int getAdWidth() {
        if (defaultHeight > 0) {
            return defaultHeight;
        }
        defaultHeight = DimensionUtils3.getScreenWidth(context);
        return defaultHeight;
    }

    @Override
    public View getView() {
        return null;
    }
}
