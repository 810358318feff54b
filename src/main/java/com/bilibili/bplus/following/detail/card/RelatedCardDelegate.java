package com.bilibili.bplus.following.detail.card;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.CardRouter;
import app.player.FollowingCardFragment;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RelatedCardInfo;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * The detail page's related dynamics (view type 15): a card whose cardInfo is a
 * {@link RelatedCardInfo}, one row per related dynamic; a row opens that dynamic's detail page.
 */
public class RelatedCardDelegate extends BaseCardAdapter<FollowingCard<RelatedCardInfo>> {

    private final FollowingCardFragment fragment;

    public RelatedCardDelegate(FollowingCardFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<RelatedCardInfo>> list) {
        LinearLayout rows = new LinearLayout(parent.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        rows.setPadding(padding, padding, padding, padding);
        return CardViewHolder.create(parent.getContext(), rows);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<RelatedCardInfo> item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        LinearLayout rows = (LinearLayout) holder.itemView;
        rows.removeAllViews();
        if (item == null || item.cardInfo == null || item.cardInfo.relatedDynamics == null) {
            return;
        }
        for (FollowingCard related : item.cardInfo.relatedDynamics) {
            TextView row = new TextView(rows.getContext());
            row.setPadding(0, rows.getPaddingTop() / 2, 0, rows.getPaddingTop() / 2);
            String title = related.getShareTitle();
            row.setText(TextUtils.isEmpty(title) ? String.valueOf(related.getDynamicId()) : title);
            row.setOnClickListener(v -> CardRouter.openDynamicDetail(fragment, related, false, 0, 0L));
            rows.addView(row);
        }
    }
}
