/*
 * Binds a brand feed ad that shows a title, an ad mark and one cover image, and routes taps on the
 * cover and the more view. bindItem fills the views from the card inside the item's extra, or
 * clears them when there is no card. onClick sends a cover tap to clickCover when a card exists
 * and every other tap to the inherited handler. Long-presses on the cover go to this holder's
 * onLongClick.
 */
package com.bilibili.ad.adview.feed.adbrand;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

public class FeedAdBrandViewHolder extends FeedAdSectionViewHolder {

    RelativeLayout contentLayout;
    AdFaceConstraintLayout coverLayout;
    TextView titleView;
    private MarkLayout markLayout;
    View moreView;
    AdTintConstraintLayout adTintFrame;

    public static FeedAdBrandViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_ad_feed_ad_brand, parent, false);
        return new FeedAdBrandViewHolder(view);
    }

    FeedAdBrandViewHolder(View itemView) {
        super(itemView);
        adTintFrame = (AdTintConstraintLayout) itemView.findViewById(R.id.ad_tint_frame);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);

        titleView = (TextView) itemView.findViewById(R.id.title);
        coverLayout = itemView.findViewById(R.id.cover);
        markLayout = itemView.findViewById(R.id.ad_label);

        moreView = itemView.findViewById(R.id.more);
        // Both click listeners wrap this holder, so taps on the more view and the cover end in
        // onClick below.
        moreView.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo data, int position) {
        // A null item returns at once and leaves every view as it was last bound.
        if (data == null) {
            return;
        }
        // Without a card, the title is blanked, the mark hidden and the cover cleared. The more
        // view and buttonShow are not touched on this path.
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
        // A cover tap with no card, and any tap on the more view, falls through to the inherited
        // handler.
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
