/*
 * Binds a related-video ad card with a title, description, corner mark, cover and an optional
 * download or action button. Touch data is recorded from the tint frame before each click is
 * routed by the base class. When the button is shown and its type is 3, its jump URL goes to
 * bindDownload, and download progress then arrives through onInfoLoaded.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ThrottledClickListener2;
import common.R;

import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

class VideoRelateHolder19 extends VideoRelateAdSectionViewHolder {
    private MarkLayout cornerMark;

    AdTintFrameLayout adTintFrame;
    TextView titleView;
    ScalableImageView coverView;
    TintTextView tagTextView;
    AdDownloadActionButton downloadButton;
    View moreView;
    /**
     * Text of the shown button, kept so onInfoLoaded can redraw the button with it. It is empty
     * while the button is hidden.
     */
    private String buttonText;

    public VideoRelateHolder19(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverView = itemView.findViewById(R.id.cover);
        tagTextView = itemView.findViewById(R.id.tag_text);
        cornerMark = itemView.findViewById(R.id.corner_hint);
        downloadButton = itemView.findViewById(R.id.download_label);
        moreView = itemView.findViewById(R.id.more);

        // Both buttons call onClick, where the base class tells them apart by view id.
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        moreView.setOnClickListener(new ThrottledClickListener2(this));
    }

    public static VideoRelateHolder19 create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so that the list attaches the view itself.
        View root = inflater.inflate(R.layout.bili_ad_fragment_video_page_list_ad_type19, parent, false);
        return new VideoRelateHolder19(root);
    }

    @Override
    protected void onBindAd(AvAd ad) {
        if (ad != null) {
            if (ad.extra != null && ad.extra.card != null) {
                Card card = ad.extra.card;
                titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
                tagTextView.setText(TextUtils.isEmpty(card.desc) ? "" : card.desc);
                MarkBinder.bind(cornerMark, card.marker);
                boolean isButtonShow = false;
                if (shouldShowButton()) {
                    isButtonShow = true;
                    buttonText = card.button.text;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
                    // Type 3 treats the button's jump URL as a package name for the whitelist
                    // lookup in bindDownload.
                    if (card.button.type == 3) {
                        bindDownload(card.button.jumpUrl);
                    }
                } else {
                    buttonText = "";
                    downloadButton.setVisibility(View.GONE);
                }
                // Writes to the holder's avAd, which bindData and the proxy both set to the same
                // object that is passed in as ad.
                avAd.buttonShow = isButtonShow;
                List<ImageBean> covers = card.covers;
                // With no covers the cover is cleared and it returns early.
                if (covers == null || covers.size() == 0) {
                    loadImage("", coverView);
                    return;
                }
                // Only the first cover is used. A null first entry leaves the cover view as it
                // was.
                if (covers.get(0) != null) {
                    loadImage(covers.get(0).url, coverView);
                }
            } else {
                // Without a card, every field is reset and the button is hidden.
                titleView.setText("");
                tagTextView.setText("");
                downloadButton.setVisibility(View.GONE);
                cornerMark.setVisibility(View.GONE);
                loadImage("", coverView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Touch data is read from the tint frame first, so the Motion built by the base class
        // carries real values instead of -999.
        downX = adTintFrame.getCurrentDownX();
        downY = adTintFrame.getCurrentDownY();
        upX = adTintFrame.getCurrentUpX();
        upY = adTintFrame.getCurrentUpY();
        viewWidth = adTintFrame.getCurrentWidth();
        viewHeight = adTintFrame.getCurrentHeight();
        super.onClick(v);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adDownloadInfo) {
        // Refreshes the download button's status using the text stored at bind time.
        downloadButton.updateStatus(adDownloadInfo, buttonText, 2);
    }

}
