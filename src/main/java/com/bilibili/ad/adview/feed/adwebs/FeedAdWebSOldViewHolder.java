/*
 * Binds a small web-style feed ad card with a title, a description tag, a cover, a corner mark
 * and, for download ads, a download button. Click handling records the touch geometry from
 * tintFrame and then handles the cover here and everything else in the superclass. When a download
 * request succeeds, bindItem tags tintFrame with the bound info, and onInfoLoaded compares against
 * that tag before updating the button.
 */
package com.bilibili.ad.adview.feed.adwebs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BundleParams;
import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public class FeedAdWebSOldViewHolder extends FeedAdSectionViewHolder {
    private String buttonText;
    AdTintConstraintLayout tintFrame;
    ViewGroup contentLayout;

    View moreView;
    AdDownloadActionButton downloadButton;
    TextView tagText;
    TextView titleText;
    AdFaceConstraintLayout cover;

    private MarkLayout markLayout;

    public static FeedAdWebSOldViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_small_old, parent, false);
        return new FeedAdWebSOldViewHolder(view);
    }

    /**
     * Throttled click listeners go on the cover, more view and download button. Long clicks are
     * handled on the download button and cover only.
     */
    FeedAdWebSOldViewHolder(View itemView) {
        super(itemView);
        tintFrame = itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        contentLayout = itemView.findViewById(ResourceIds13.Id.content_layout);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        downloadButton = itemView.findViewById(ResourceIds13.Id.download_label);
        tagText = itemView.findViewById(ResourceIds13.Id.tag_text);
        titleText = itemView.findViewById(ResourceIds13.Id.title);
        cover = itemView.findViewById(ResourceIds13.Id.cover);
        markLayout = itemView.findViewById(ResourceIds13.Id.ad_label);

        cover.setOnClickListener(new ThrottledClickListener2(this));
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnLongClickListener(this);
        cover.setOnLongClickListener(this);
    }

    /**
     * Without info, extra or card, the else branch clears the title and tag text and hides the
     * mark and button, so nothing stale is shown.
     */
    @Override
    protected void bindItem(FeedAdInfo info, final int position) {
        if (info != null && info.extra != null && info.extra.card != null) {
            Card card = info.extra.card;
            titleText.setText(BundleParams.emptyIfNull(card.title));
            boolean showMore = false;
            // showMore becomes true only on this download path, and it is stored on
            // adInfo.buttonShow before the more view is shown.
            if (isDownloadAd()) {
                showMore = true;
                downloadButton.setVisibility(View.VISIBLE);
                buttonText = card.button.text;
                downloadButton.setButtonText(buttonText);
                // Only button type 3 requests a download for the jump URL. The info is tagged only
                // when tryDownload returns true, so onInfoLoaded can match its callback to this
                // ad.
                if (card.button.type == 3) {
                    if (tryDownload(card.button.jumpUrl)) {
                        // 标记下载信息所属的条目
                        tintFrame.setTag(info);
                    }
                }
            } else {
                downloadButton.setVisibility(View.GONE);
            }
            // An empty or null desc makes tagText INVISIBLE, which keeps its space in the layout
            // instead of collapsing it as GONE would.
            if (!TextUtils.isEmpty(card.desc)) {
                tagText.setText(card.desc);
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.INVISIBLE);
            }
            bindCardCover(card, cover);
            MarkBinder.bind(markLayout, card.marker);
            adInfo.buttonShow = showMore;
            show(moreView);
        } else {
            titleText.setText("");
            tagText.setText("");
            markLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            bindCardCover((Card) null, cover);
        }
    }

    /**
     * Down/up positions and frame size are taken from tintFrame before either branch runs, so both
     * the cover path and super.onClick see this touch.
     */
    @Override
    public void onClick(View view) {
        downX = tintFrame.getCurrentDownX();
        downY = tintFrame.getCurrentDownY();
        upX = tintFrame.getCurrentUpX();
        upY = tintFrame.getCurrentUpY();
        width = tintFrame.getCurrentWidth();
        height = tintFrame.getCurrentHeight();
        // The cover is matched by reference; the more view and download button are handled by the
        // superclass.
        if (view == cover) {
            clickCover(getCard(), 0);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Updates the button only when adInfo is the same object tagged in bindItem, so callbacks for
     * an earlier ad bound to this holder are dropped.
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        if (adInfo == tintFrame.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
