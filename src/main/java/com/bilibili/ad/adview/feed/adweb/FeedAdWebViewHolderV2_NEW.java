/*
 * Binds a web-style feed ad card with a title, desc tag, badge marker, cover and optional download
 * button, routing taps back through this holder. The constructor is private, so instances come
 * only from create, which inflates the layout against the parent without attaching it. bindItem
 * fills the views from adInfo.extra.card. For a download ad whose type-3 button starts a download,
 * it tags tintLayout with the ad info, and onInfoLoaded then updates the button only while that
 * tag is the held adInfo.
 */
package com.bilibili.ad.adview.feed.adweb;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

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
import com.bilibili.magicasakura.widgets.TintTextView;

public final class FeedAdWebViewHolderV2_NEW extends FeedAdSectionViewHolder {

    private TextView titleView;
    private TextView tagView;
    private AdTintConstraintLayout tintLayout;
    private View moreView;
    private AdDownloadActionButton downloadButton;
    private AdFaceConstraintLayout coverLayout;
    private MarkLayout markLayout;
    /**
     * Label kept from the last bind for onInfoLoaded; it is empty when the ad is not a download
     * ad.
     */
    private String buttonText;

    public static FeedAdWebViewHolderV2_NEW create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_v2_new,
                parent, false);
        return new FeedAdWebViewHolderV2_NEW(view);
    }

    private FeedAdWebViewHolderV2_NEW(View itemView) {
        super(itemView);

        tintLayout = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverLayout = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover);
        markLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.badge);
        tagView = (TintTextView) itemView.findViewById(ResourceIds13.Id.tag_text);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);
        moreView = itemView.findViewById(ResourceIds13.Id.more);

        // Taps are throttled and handled in onClick; long clicks on the download button and cover
        // go straight to this holder.
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnLongClickListener(this);
        coverLayout.setOnLongClickListener(this);

    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        if (adInfo == null) {
            return;
        }
        // Without a card, the texts are cleared, the marker and button are hidden and the cover is
        // bound with null; the more view keeps its state.
        if (adInfo.extra == null || adInfo.extra.card == null) {
            titleView.setText("");
            tagView.setText("");
            markLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
            return;
        }
        Card card = adInfo.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        tagView.setText(TextUtils.isEmpty(card.desc) ? "" : card.desc);
        MarkBinder.bind(markLayout, card.marker);

        boolean buttonShow = false;


        // Download ads show the button with its label, or with empty text if the label is empty.
        if (isDownloadAd()) {
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Tagging happens only for button type 3 when tryDownload returns true.
            if (card.button.type == 3 && tryDownload(card.button.jumpUrl)) {
                tintLayout.setTag(adInfo);
            }
            buttonShow = true;
        } else {
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }

        bindCardCover(card, coverLayout);

        // Stores on the held adInfo whether the button was shown.
        this.adInfo.buttonShow = buttonShow;
        show(moreView);
    }


    @Override
    public void onClick(View v) {
        // Copies tintLayout's recorded touch positions and size into the inherited fields before
        // dispatch.
        upX = tintLayout.getCurrentDownX();
        upY = tintLayout.getCurrentDownY();
        width = tintLayout.getCurrentUpX();
        height = tintLayout.getCurrentUpY();
        downX = tintLayout.getCurrentWidth();
        downY = tintLayout.getCurrentHeight();

        Card card = null;
        if (adInfo != null && adInfo.extra != null && adInfo.extra.card != null) {
            card = adInfo.extra.card;
        }

        // Only a cover tap with a card is handled here; the more view, the download button and
        // cover taps without a card go to the superclass.
        if (v.getId() == ResourceIds13.Id.cover && card != null) {
            clickCover(card, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // A reference check, so status for another ad info does not change this button.
        if (adInfo == tintLayout.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
