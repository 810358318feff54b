/*
 * Builds the dislike entry for an action-sheet menu, pairing the unlike icon with the localized
 * dislike label and handing clicks to the caller's listener.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import res.R;

import com.bilibili.lib.ui.menu.NormalMenuItem;

public class DislikeMenuFactory {

    @NonNull
    public static NormalMenuItem createDislikeItem(Context context,
                                                   NormalMenuItem.OnItemClickListener listener) {
        return new NormalMenuItem(R.drawable.ic_vector_action_sheets_unlike,
                context.getString(R.string.ad_index_feed_dislike), listener);
    }
}
