/*
 * Displays a static related-video ad card from its own layout: title, first cover image, marker,
 * description, and view and danmaku counts. Before each click is passed to the superclass, it
 * records the touch coordinates and size reported by the ad tint frame.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CountFormatter7;
import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

class VideoRelateHolder6 extends VideoRelateAdSectionViewHolder {
    AdTintFrameLayout adTintFrame;

    TextView titleView;
    ScalableImageView coverImage;
    View moreButton;

    TextView viewsText;
    TintTextView danmakuText;
    TintTextView tagText;

    private MarkLayout adTagLayout;

    /**
     * Looks up every child view once. The more button's throttled listener wraps this holder, so
     * its clicks reach onClick below.
     */
    VideoRelateHolder6(View itemView) {
        super(itemView);

        adTintFrame = (AdTintFrameLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);

        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverImage = (ScalableImageView) itemView.findViewById(ResourceIds13.Id.cover);
        viewsText = (TextView) itemView.findViewById(ResourceIds13.Id.views);
        danmakuText = (TintTextView) itemView.findViewById(ResourceIds13.Id.danmakus);
        tagText = (TintTextView) itemView.findViewById(ResourceIds13.Id.tag_text);
        adTagLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.ad_tag);

        moreButton = itemView.findViewById(ResourceIds13.Id.more);
        moreButton.setOnClickListener(new ThrottledClickListener2(this));
    }

    public static VideoRelateHolder6 create(ViewGroup parent) {
        return new VideoRelateHolder6(LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_type6, parent, false));
    }

    @Override
    protected void onBindAd(AvAd ad) {
        // A null ad returns early and leaves whatever the previous bind displayed.
        if (ad == null) {
            return;
        }
        if (ad.extra != null && ad.extra.card != null) {
            final Card card = ad.extra.card;
            titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
            List<ImageBean> images = card.covers;
            // Only the first cover is used. An empty list or a null first entry loads an empty URL
            // into the cover instead.
            if (images != null && images.size() > 0 && images.get(0) != null) {
                loadImage(images.get(0).url, coverImage);
            } else {
                loadImage("", coverImage);
            }

            MarkBinder.bind(adTagLayout, card.marker);

            tagText.setText(TextUtils.isEmpty(card.desc) ? "" : card.desc);

            // The flag is set on the holder's avAd field rather than on the ad parameter; this
            // layout binds no button view.
            this.avAd.buttonShow = false;
        } else {
            // Without card data, every field is reset so a recycled holder does not keep an
            // earlier ad's title, tag or image.
            titleView.setText("");
            tagText.setText("");
            adTagLayout.setVisibility(View.GONE);
            loadImage("", coverImage);
        }

        // Counts are formatted with "--" as the fallback, and both show "--" when stat is missing.
        if (ad.stat != null) {
            viewsText.setText(CountFormatter7.formatCount(ad.stat.view, "--"));
            danmakuText.setText(CountFormatter7.formatCount(ad.stat.danmaku, "--"));
        } else {
            viewsText.setText("--");
            danmakuText.setText("--");
        }
    }

    @Override
    public void onClick(View v) {
        // The coordinates are stored before super.onClick, so they are already set when the
        // superclass handles the click.
        downX = adTintFrame.getCurrentDownX();
        downY = adTintFrame.getCurrentDownY();
        upX = adTintFrame.getCurrentUpX();
        upY = adTintFrame.getCurrentUpY();
        viewWidth = adTintFrame.getCurrentWidth();
        viewHeight = adTintFrame.getCurrentHeight();
        super.onClick(v);
    }
}
