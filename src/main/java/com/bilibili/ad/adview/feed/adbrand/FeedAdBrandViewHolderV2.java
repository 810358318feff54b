/*
 * Binds a brand feed ad card from the v2 layout: a title, a badge found under the badge id, and
 * one cover image. bindItem fills these from the item's card or clears them when there is none.
 * onClick sends a cover tap to clickCover when a card exists and passes every other tap to the
 * inherited handler. Long-presses on the cover go to this holder's onLongClick.
 */
package com.bilibili.ad.adview.feed.adbrand;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.player.SafeClickListener;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.adview.widget.ImageCallback;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.basic.model.Card;

public class FeedAdBrandViewHolderV2 extends FeedAdSectionViewHolder {

    AdFaceConstraintLayout coverLayout;
    TextView titleView;
    private MarkLayout markLayout;
    View moreView;
    AdTintConstraintLayout adTintFrame;

    public static FeedAdBrandViewHolderV2 create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_ad_feed_ad_brand_v2, parent, false);
        return new FeedAdBrandViewHolderV2(view);
    }

    FeedAdBrandViewHolderV2(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverLayout = itemView.findViewById(R.id.cover);
        markLayout = itemView.findViewById(R.id.badge);

        moreView = itemView.findViewById(R.id.more);
        moreView.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo data, int position) {
        // A null item returns at once, so the views keep whatever the previous bind put there.
        if (data == null) {
            return;
        }
        // Without a card, the title is blanked, the badge hidden and the cover cleared. Neither
        // the more view nor buttonShow is changed here.
        if (data.extra == null || data.extra.card == null) {
            titleView.setText("");
            markLayout.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
            return;
        }
        Card card = data.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        MarkBinder.bind(markLayout, card.marker);

        bindCardCover(card, coverLayout);

        // This layout has no action button, so buttonShow on the inherited adInfo is cleared
        // before the more view is shown.
        adInfo.buttonShow = false;
        show(moreView);
    }

    @Override
    public void onClick(View view) {
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();

        final Card card = (adInfo != null && adInfo.extra != null) ? adInfo.extra.card : null;
        // A cover tap with no card goes to the inherited handler, the same as a tap on the more
        // view.
        if (view.getId() == R.id.cover && card != null) {
            clickCover(card, 0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }

}
