/*
 * Sizes a single dynamic feed ad card from the screen width. create inflates its layout, and each
 * dimension is computed once and then cached in its field.
 */
package com.bilibili.ad.adview.feed.adbrand;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils3;
import app.R;

import com.bilibili.ad.adview.feed.dynamic.BaseSingleDynamicViewHolder;

public class FeedAdBrandSDViewHolder extends BaseSingleDynamicViewHolder {

    public static FeedAdBrandSDViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1, parent, false);
        return new FeedAdBrandSDViewHolder(view);
    }

    private int cachedWidth;
    private int cardHeight;

    public FeedAdBrandSDViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    protected int getAdWidth() {
        // Zero means not yet computed. Once set, the value stays for the life of this holder.
        if (cachedWidth > 0)
            return cachedWidth;
        cachedWidth = DimensionUtils3.getScreenWidth(context);
        return cachedWidth;
    }

    @Override
    protected int getAdHeight() {
        if (cardHeight > 0)
            return cardHeight;
        // Height is (screen width minus 32 dp) / 2.7 plus 56 dp, truncated to int. If
        // getScreenWidth gives 1080 and the dp calls give 96 and 168, this is 984 / 2.7 = 364.4,
        // plus 168 = 532.
        cardHeight = (int) ((DimensionUtils3.getScreenWidth(context) - DimensionUtils3.dpToPxWithContext(context, 32f)) / 2.7f + DimensionUtils3.dpToPxWithContext(context, 56f));
        return cardHeight;
    }
}
