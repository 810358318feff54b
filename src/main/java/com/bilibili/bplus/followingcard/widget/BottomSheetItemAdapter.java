/*
 * Binds a list of (icon resource, label) pairs into bottom-sheet rows. The base adapter takes the
 * row layout from getLayoutId and calls bindItem for each position. bindItem shows a tinted icon
 * only for a positive resource id, and sets the label whenever the item is non-null.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;

import app.player.Pair2;
import app.player.ThemeUtils;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter2;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class BottomSheetItemAdapter extends BaseCardAdapter2<Pair2<Integer, String>> {

    public BottomSheetItemAdapter(Context context, List<Pair2<Integer, String>> menus) {
        super(context, menus);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.layout.item_following_bottomsheet;
    }

    @Override
    protected void bindItem(CardViewHolder holder, int position, Pair2<Integer, String> item) {
        // The null check runs before the unboxing comparison. A null or non-positive first value
        // hides the icon, so a pair such as (0, "Copy") gives a text-only row.
        if (item != null && item.first != null && item.first > 0) {
            holder.setVisible(FollowingCardR.id.icon, true)
                    .setImageDrawable(FollowingCardR.id.icon, ThemeUtils.getTintedDrawable(context, item.first, FollowingCardR.color.theme_color_secondary));
        } else {
            holder.setVisible(FollowingCardR.id.icon, false);
        }

        // A null item leaves the text view as it was.
        if (item != null) {
            holder.setText(FollowingCardR.id.text, item.second);
        }
    }
}
