/*
 * Binds a related-video ad card with a title, description, corner mark, cover and an optional
 * download or action button. It also adjusts the title's right margin: 0 when the button is shown
 * and 12dp when it is hidden. A type 3 button starts bindDownload with the button's jump URL, and
 * onInfoLoaded then refreshes the button with the stored text. Touch data from the tint frame is
 * recorded before clicks are routed by the base class.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

class VideoRelateHolder5 extends VideoRelateAdSectionViewHolder {
    private MarkLayout cornerMark;
    AdTintFrameLayout adTintFrame;
    TextView titleView;
    ScalableImageView coverView;
    TintTextView tagTextView;
    AdDownloadActionButton downloadButton;
    View moreView;


    /**
     * Button text from the last bind, reused by onInfoLoaded. It is empty while the button is
     * hidden.
     */
    private String buttonText;

    public VideoRelateHolder5(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverView = itemView.findViewById(R.id.cover);
        tagTextView = itemView.findViewById(R.id.tag_text);
        cornerMark = itemView.findViewById(R.id.corner_hint);
        downloadButton = itemView.findViewById(R.id.download_label);
        moreView = itemView.findViewById(R.id.more);

        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        moreView.setOnClickListener(new ThrottledClickListener2(this));
    }

    public static VideoRelateHolder5 create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.bili_ad_fragment_video_page_list_ad_type5, parent, false);
        return new VideoRelateHolder5(root);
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
                // The cast requires the title's parent to be a RelativeLayout. The same params
                // object is changed below and then set back.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                if (shouldShowButton()) {
                    isButtonShow = true;
                    // When the button is shown, the title takes no right margin.
                    params.rightMargin = 0;
                    buttonText = card.button.text;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
                    // Type 3 hands the button's jump URL to bindDownload as a package name.
                    if (card.button.type == 3) {
                        bindDownload(card.button.jumpUrl);
                    }
                } else {
                    // 12dp is converted to pixels with the display density, for example 24 px at
                    // density 2.0 or 36 px at density 3.0.
                    params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getResources().getDisplayMetrics());
                    buttonText = "";
                    downloadButton.setVisibility(View.GONE);
                }
                // Set back on the view so that the changed margin is applied.
                titleView.setLayoutParams(params);
                // Written on the holder's avAd, which is the same object that bindData or the
                // proxy passed as ad.
                avAd.buttonShow = isButtonShow;
                List<ImageBean> covers = card.covers;
                // With no covers it returns early, after the margin is applied. The cover is
                // cleared first.
                if (covers == null || covers.size() == 0) {
                    loadImage("", coverView);
                    return;
                }
                if (covers.size() > 0) {
                    ImageBean bean = covers.get(0);
                    if (bean != null) {
                        // Only the first cover is loaded. A null first entry leaves the view
                        // unchanged.
                        loadImage(covers.get(0).url, coverView);
                    }
                }
            } else {
                // Without a card, the texts, button, corner mark and cover are reset, while the
                // title margin stays as it was last set.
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
        // Recorded before delegating so that the Motion built in the base class carries these
        // values instead of -999.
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
        downloadButton.updateStatus(adDownloadInfo, buttonText, 2);
    }
}
