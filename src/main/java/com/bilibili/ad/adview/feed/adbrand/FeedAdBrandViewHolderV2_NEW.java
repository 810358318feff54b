/*
 * Binds a brand feed ad card with a title, a badge, one cover and an optional download button, and
 * keeps that button's status in step with download info. bindItem shows the button only when
 * isDownloadAd() holds and stores its text in buttonText. For a button of type 3, it tags the tint
 * frame with the bound item when tryDownload accepts the jump URL. onInfoLoaded refreshes the
 * button only while the holder's adInfo is that same tagged object. Cover taps go to clickCover,
 * and the more view and the download button go to the inherited handler.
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
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public final class FeedAdBrandViewHolderV2_NEW extends FeedAdSectionViewHolder {

    private AdTintConstraintLayout adTintFrame;
    private AdFaceConstraintLayout coverLayout;
    private AdDownloadActionButton downloadButton;
    private MarkLayout badgeLayout;
    private TextView titleView;
    private View moreView;

    /**
     * Raw button text from the last download bind, reused by onInfoLoaded. It is set to an empty
     * string when the card is not a download ad.
     */
    private String buttonText;

    public static FeedAdBrandViewHolderV2_NEW create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_ad_feed_ad_brand_v2_new, parent, false);
        return new FeedAdBrandViewHolderV2_NEW(view);
    }

    private FeedAdBrandViewHolderV2_NEW(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverLayout = itemView.findViewById(R.id.cover);
        badgeLayout = itemView.findViewById(R.id.badge);
        moreView = itemView.findViewById(R.id.more);
        downloadButton = itemView.findViewById(R.id.download_label);

        moreView.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnClickListener(new SafeClickListener(this));
        coverLayout.setOnLongClickListener(this);

        downloadButton.setOnClickListener(new SafeClickListener(this));
        downloadButton.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo data, int position) {
        if (data == null) {
            return;
        }
        // Without a card, the badge and download button are hidden and the cover cleared. The more
        // view is not shown again on this path.
        if (data.extra == null || data.extra.card == null) {
            titleView.setText("");
            badgeLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
            return;
        }
        Card card = data.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        MarkBinder.bind(badgeLayout, card.marker);
        boolean canDownload = false;
        if (isDownloadAd()) {
            // card.button is read without a null check, so this branch relies on isDownloadAd()
            // holding only for cards that carry a button.
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            if (card.button.type == 3) {
                // The frame tag is set only when tryDownload returns true, and onInfoLoaded
                // compares against it by reference.
                if (tryDownload(card.button.jumpUrl)) {
                    adTintFrame.setTag(data);
                }
            }
            canDownload = true;
        } else {
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }

        bindCardCover(card, coverLayout);

        // buttonShow mirrors whether the download button was made visible above.
        adInfo.buttonShow = canDownload;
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
        if (view.getId() == R.id.cover && card != null) {
            clickCover(card, 0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adInfo) {
        // The parameter shadows the field, so this.adInfo is the bound item. The update applies
        // only when the bound item is the exact object stored as the frame tag by bindItem.
        if (this.adInfo == adTintFrame.getTag()) {
            downloadButton.updateStatus(adInfo, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }

}
