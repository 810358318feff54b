/*
 * Binds a web-style feed ad card whose download button sits in a frame. The frame receives the
 * visibility changes and clicks, while labels and status go to the button itself. bindItem fills
 * the title, desc tag, badge marker and cover from adInfo.extra.card. For a download ad whose
 * type-3 button starts a download, it also tags tintLayout with the ad info. onInfoLoaded updates
 * the button only while that tag is the held adInfo; onClick records gesture data and handles
 * cover taps, passing the rest to the superclass.
 */
package com.bilibili.ad.adview.feed.adweb;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class FeedAdWebViewHolderV2 extends FeedAdSectionViewHolder {

    TextView titleView;
    TextView tagView;
    AdTintConstraintLayout tintLayout;
    FrameLayout downloadFrame;
    View moreView;
    AdDownloadActionButton downloadButton;
    AdFaceConstraintLayout coverLayout;
    private MarkLayout markLayout;
    /**
     * Label kept from the last bind for onInfoLoaded; it is empty when the ad is not a download
     * ad.
     */
    private String buttonText;

    public static FeedAdWebViewHolderV2 create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_v2,
                parent, false);
        return new FeedAdWebViewHolderV2(view);
    }

    FeedAdWebViewHolderV2(View itemView) {
        super(itemView);

        tintLayout = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverLayout = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover);
        // The marker here is looked up by the badge id.
        markLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.badge);
        tagView = (TintTextView) itemView.findViewById(ResourceIds13.Id.tag_text);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);
        downloadFrame = (FrameLayout) itemView.findViewById(ResourceIds13.Id.frame_download_label);
        moreView = itemView.findViewById(ResourceIds13.Id.more);

        moreView.setOnClickListener(new ThrottledClickListener2(this));
        // Click and long click are registered on the frame, not on the button; frame taps fall
        // through onClick to the superclass.
        downloadFrame.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnClickListener(new ThrottledClickListener2(this));

        downloadFrame.setOnLongClickListener(this);
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        if (adInfo == null) {
            return;
        }
        // Without a card, the texts are cleared, the marker and frame are hidden and the cover is
        // bound with null.
        if (adInfo.extra == null || adInfo.extra.card == null) {
            titleView.setText("");
            tagView.setText("");
            markLayout.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
            return;
        }
        Card card = adInfo.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        tagView.setText(TextUtils.isEmpty(card.desc) ? "" : card.desc);
        MarkBinder.bind(markLayout, card.marker);

        boolean buttonShow = false;


        // Visibility is set on the frame, not on the button, while the label text goes to the
        // button.
        if (isDownloadAd()) {
            buttonText = card.button.text;
            downloadFrame.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Tagging happens only for button type 3 when tryDownload returns true.
            if (card.button.type == 3 && tryDownload(card.button.jumpUrl)) {
                tintLayout.setTag(adInfo);
            }
            buttonShow = true;
        } else {
            buttonText = "";
            downloadFrame.setVisibility(View.GONE);
        }

        bindCardCover(card, coverLayout);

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

        // A cover tap with a card is handled here; everything else, including the frame and the
        // more view, goes to the superclass.
        if (v.getId() == ResourceIds13.Id.cover && card != null) {
            clickCover(card, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // A reference check, so only the tagged ad info drives the button's status.
        if (adInfo == tintLayout.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
