/*
 * Adds only a factory for the no-cancel v2 new layout. Binding, clicks and touch capture all come
 * from FeedDynamicViewHolderV2_NEW, which renders the third view bean at the layout's own size.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ResourceIds13.Layout2;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;

public class DynamicNoCancelV2ViewHolder_NEW extends FeedDynamicViewHolderV2_NEW {

    public DynamicNoCancelV2ViewHolder_NEW(View itemView) {
        super(itemView);
    }

    public static FeedDynamicViewHolder create(ViewGroup parent) {
        int layoutId = Layout2.bili_ad_list_item_index_feed_ad_dynamic2_no_cancel_v2_new;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DynamicNoCancelV2ViewHolder_NEW(view);
    }

}
