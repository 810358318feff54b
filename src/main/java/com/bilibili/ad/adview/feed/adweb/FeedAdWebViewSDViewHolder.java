/*
 * Supplies the pixel size of a dynamic feed ad card to BaseSingleDynamicViewHolder, inflated from
 * the cancelable dynamic list-item layout. Both dimensions are worked out on the first request and
 * then reused.
 */
package com.bilibili.ad.adview.feed.adweb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils3;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.feed.dynamic.BaseSingleDynamicViewHolder;

public class FeedAdWebViewSDViewHolder extends BaseSingleDynamicViewHolder {

    public static FeedAdWebViewSDViewHolder create(ViewGroup parent) {
        int layoutId = ResourceIds13.Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1;
        return new FeedAdWebViewSDViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public FeedAdWebViewSDViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Cached pixel sizes, where zero means not yet computed. Each getter therefore computes its
     * value once per holder and afterwards returns the stored one.
     */
    private int cachedCoverHeight;
    private int cachedCoverWidth;

    @Override
    protected int getAdHeight() {
        if (cachedCoverHeight > 0) {
            return cachedCoverHeight;
        }
        // Height is the screen width minus 32dp, divided by 3.4, plus 89dp. For example, a 1080 px
        // screen where 32dp and 89dp convert to 96 and 267 px gives (1080-96)/3.4+267 = 556.4,
        // which the cast truncates to 556.
        cachedCoverHeight = (int) ((DimensionUtils3.getScreenWidth(context) - DimensionUtils3.dpToPxWithContext(context, 32f)) / 3.4f + DimensionUtils3.dpToPxWithContext(context, 89f));
        return cachedCoverHeight;
    }

    @Override
    protected int getAdWidth() {
        if (cachedCoverWidth > 0) {
            return cachedCoverWidth;
        }
        cachedCoverWidth = DimensionUtils3.getScreenWidth(context);
        return cachedCoverWidth;
    }

    @Override
    public View getView() {
        return null;
    }
}
