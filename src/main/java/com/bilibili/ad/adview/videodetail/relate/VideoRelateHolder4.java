/*
 * Binds a related-video ad card with a title, description, corner mark and cover but no action
 * button, so buttonShow is always false. Only the more button gets its own listener. Clicks on the
 * row and on the more button are routed by the base class after the touch data is recorded from
 * the tint frame.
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
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

class VideoRelateHolder4 extends VideoRelateAdSectionViewHolder {
    private MarkLayout cornerMark;
    AdTintFrameLayout adTintFrame;
    TextView titleView;
    ScalableImageView coverView;
    TintTextView tagTextView;
    View moreView;

    VideoRelateHolder4(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        titleView = itemView.findViewById(R.id.title);
        coverView = itemView.findViewById(R.id.cover);
        tagTextView = itemView.findViewById(R.id.tag_text);
        cornerMark = itemView.findViewById(R.id.corner_hint);
        moreView = itemView.findViewById(R.id.more);
        // The row already has a listener from the base constructor, so only the more button needs
        // one here.
        moreView.setOnClickListener(new ThrottledClickListener2(this));
    }

    public static VideoRelateHolder4 create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.bili_ad_fragment_video_page_list_ad_type4, parent, false);
        return new VideoRelateHolder4(root);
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
                // This layout never shows a button, so the ad is always marked as having none.
                avAd.buttonShow = isButtonShow;

                List<ImageBean> covers = card.covers;
                // With no covers it clears the cover and returns early.
                if (covers == null || covers.size() == 0) {
                    loadImage("", coverView);
                    return;
                }
                // Only the first cover is loaded. A null first entry leaves the view as it was.
                if (covers.size() > 0) {
                    ImageBean bean = covers.get(0);
                    if (bean != null) {
                        loadImage(covers.get(0).url, coverView);
                    }
                }
            } else {
                // Without a card, the texts, corner mark and cover are reset.
                titleView.setText("");
                tagTextView.setText("");
                cornerMark.setVisibility(View.GONE);
                loadImage("", coverView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Recorded before delegating so that the base class's Motion carries the real touch and
        // size values instead of -999.
        downX = adTintFrame.getCurrentDownX();
        downY = adTintFrame.getCurrentDownY();
        upX = adTintFrame.getCurrentUpX();
        upY = adTintFrame.getCurrentUpY();
        viewWidth = adTintFrame.getCurrentWidth();
        viewHeight = adTintFrame.getCurrentHeight();
        super.onClick(v);
    }
}
