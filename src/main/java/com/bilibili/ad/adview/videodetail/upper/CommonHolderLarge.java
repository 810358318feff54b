/*
 * Fills a large-layout common ad card from the first CM in a list: title, ad tag, cover image and
 * an optional download button. Whether the button appears depends on needsDownloadDialog from the
 * base holder. The result is written back into cm.buttonShow. Clicks on the button or the "more"
 * view first copy touch coordinates from the tint frame and then go to the base onClick. The
 * button label kept during binding is reused when download info arrives through onInfoLoaded.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.R;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;

import java.util.List;

public class CommonHolderLarge extends VideoUpperAdSectionViewHolder {

    TextView titleView;
    ScalableImageView coverView;
    TextView tagView;
    AdDownloadActionButton downloadButton;
    View moreView;
    AdTintFrameLayout tintFrame;

    /**
     * Holds the card's button label from the last bind, or "" when no button was shown;
     * onInfoLoaded hands it to updateStatus.
     */
    private String buttonText;

    /**
     * This holder becomes the click listener for both the download button and the "more" view, so
     * one onClick serves both.
     */
    public CommonHolderLarge(View view, VideoUpperAdapter parent) {
        super(view, parent);
        tintFrame = (AdTintFrameLayout) view.findViewById(R.id.ad_tint_frame);
        titleView = (TextView) view.findViewById(R.id.title);
        coverView = (ScalableImageView) view.findViewById(R.id.cover);
        tagView = (TextView) view.findViewById(R.id.tag_text);
        downloadButton = (AdDownloadActionButton) view.findViewById(R.id.download_label);
        moreView = view.findViewById(R.id.more);
        downloadButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    public static CommonHolderLarge create(ViewGroup parent, VideoUpperAdapter adapter) {
        return new CommonHolderLarge(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_ad_fragment_video_page_list_ad_upper_common_large, parent, false), adapter);
    }

    @Override
    protected void bindCms(List<CM> cms) {
        // Only the first element is bound; a null or empty list gives null, and the method returns
        // without touching the views, which keep their previous content.
        CM cm = cms == null || cms.size() <= 0 ? null : cms.get(0);
        if (cm == null || cm.adInfo == null) {
            return;
        }
        // With ad info but no card, it blanks the title, hides the button and loads "" as the
        // cover; the tag and title margin keep their earlier state.
        if ((cm.adInfo.extra == null || cm.adInfo.extra.card == null)) {
            titleView.setText("");
            downloadButton.setVisibility(View.GONE);
            loadImage("", coverView);
            return;
        }
        Card card = cm.adInfo.extra.card;
        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        bindAdTag(cm, card);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        boolean showButton = false;
        // A shown button gets a right margin of 0 on the title. Otherwise the margin is 12dp
        // converted to pixels, for example 36px at density 3.0.
        if (needsDownloadDialog()) {
            lp.rightMargin = 0;
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Type 3 passes card.button.jumpUrl to startApkDownload; other types only show the
            // label. This branch expects card.button to be non-null.
            if (card.button.type == 3) {
                startApkDownload(card.button.jumpUrl);
            }
            showButton = true;
        } else {
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }
        titleView.setLayoutParams(lp);
        List<ImageBean> covers = card.covers;
        // The cover loads only when the first entry exists; otherwise the image view keeps what it
        // showed before.
        if (covers != null && covers.size() > 0 && covers.get(0) != null) {
            loadImage(covers.get(0).url, coverView);
        }
        cm.buttonShow = showButton;
    }

    private void bindAdTag(CM cm, Card card) {
        if (cm == null || card == null) {
            return;
        }
        if (!TextUtils.isEmpty(card.adTag)) {
            tagView.setText(card.adTag);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Touch positions and size are copied into the base fields before super.onClick, so the
        // base click handling sees this click's values.
        downX = tintFrame.getCurrentDownX();
        downY = tintFrame.getCurrentDownY();
        upX = tintFrame.getCurrentUpX();
        upY = tintFrame.getCurrentUpY();
        width = tintFrame.getCurrentWidth();
        height = tintFrame.getCurrentHeight();
        super.onClick(v);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Relabels the button from the download state, keeping the saved label; the 2 is passed
        // through unchanged.
        downloadButton.updateStatus(info, buttonText, 2);
    }
}
