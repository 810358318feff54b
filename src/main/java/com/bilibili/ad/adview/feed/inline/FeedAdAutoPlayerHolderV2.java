/*
 * Binds a feed ad card that has an inline player: title, marker, cover image, a more view and a
 * download label inside its own frame. The constructor gives the frame, cover and more view
 * throttled click listeners handled by this holder, and makes the cover long-clickable. bindItem
 * lets the parent reset player state first, then fills the views. onClick copies the last touch
 * from the tint layout before sending cover clicks to clickCover and the rest to the parent.
 * Download status reaches the button only while the tint layout's tag is the bound ad.
 */
package com.bilibili.ad.adview.feed.inline;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.CardPlayerProvider;
import app.R;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public final class FeedAdAutoPlayerHolderV2 extends CommonAutoPlayerHolder {

    public static FeedAdAutoPlayerHolderV2 create(ViewGroup parent) {
        return new FeedAdAutoPlayerHolderV2(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bili_ad_feed_ad_inline_v2, parent, false));
    }

    private AdTintConstraintLayout adTintLayout;
    private TextView titleView;
    private AdFaceConstraintLayout coverLayout;
    private MarkLayout markLayout;
    private FrameLayout downloadLabelFrame;
    private View moreView;
    private String buttonText;

    public FeedAdAutoPlayerHolderV2(View itemView) {
        super(itemView);
        adTintLayout = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverLayout = itemView.findViewById(R.id.cover);
        markLayout = itemView.findViewById(R.id.tag);

        // Fills the inherited field the parent animates; it has to be set here before any player
        // event arrives.
        downloadButton = itemView.findViewById(R.id.download_label);
        downloadLabelFrame = itemView.findViewById(R.id.frame_download_label);
        moreView = itemView.findViewById(R.id.more);
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadLabelFrame.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        super.bindItem(adInfo, position);

        downloadButton.setOrigin(false);

        // Blanks the views so a recycled holder shows nothing from an earlier card.
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            markLayout.setVisibility(View.GONE);
            titleView.setText("");
            downloadLabelFrame.setVisibility(View.GONE);
            bindUrl("", coverLayout);
            return;
        }

        Card card = adInfo.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        MarkBinder.bind(markLayout, card.marker);

        boolean buttonShow;
        // Download ads show the frame with the card's button text, which is kept in buttonText for
        // later status updates.
        if (isDownloadAd()) {
            buttonText = card.button.text;
            downloadLabelFrame.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);

            // tryDownload runs only for type 3, and the tag is set only when it returns true; that
            // tag is what lets onInfoLoaded update the button.
            if (card.button.type == 3 && tryDownload(card.button.jumpUrl)) {
                buttonShow = true;
                adTintLayout.setTag(adInfo);
            } else {
                buttonShow = true;
            }
        } else {
            buttonText = "";
            downloadLabelFrame.setVisibility(View.GONE);
            buttonShow = false;
        }
        //noinspection ConstantConditions
        if(card.video != null){
            bindUrl(card.video.getCover(), coverLayout);
        } else {
            bindUrl("", coverLayout);
        }
        // Ends up true for every download ad and false for all others.
        this.adInfo.buttonShow = buttonShow;
        show(moreView);

        // With no delay set, the button is put in its default state at once rather than waiting
        // for event 102.
        if (canBtnDyc && btnDycTime == 0) {
            downloadButton.showDefaultState();
        }
    }

    @Override
    public void onClick(View view) {
        //上报当前的播放进度
        if (fragment instanceof CardPlayerProvider.CardPlayerFragment) {
            // Takes the fragment's progress so the click carries the current position.
            playProgress = ((CardPlayerProvider.CardPlayerFragment) fragment).getProgress();
        }

        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            super.onClick(view);
            return;
        }
        Card card = adInfo.extra.card;

        // Copies the last touch from adTintLayout into the inherited fields before either click
        // path reads them.
        downX = adTintLayout.getCurrentDownX();
        downY = adTintLayout.getCurrentDownY();
        upX = adTintLayout.getCurrentUpX();
        upY = adTintLayout.getCurrentUpY();
        width = adTintLayout.getCurrentWidth();
        height = adTintLayout.getCurrentHeight();

        if (view.getId() == R.id.cover) {
            clickCover(card, 0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Reference check: status for an ad bound earlier, or for a card where tryDownload was not
        // true, is dropped.
        if (adInfo == adTintLayout.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override public View getView() {
        return moreView;
    }
}
