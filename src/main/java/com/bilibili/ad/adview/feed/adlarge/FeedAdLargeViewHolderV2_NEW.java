/*
 * Feed ad card with a title, a description tag, a corner badge, three cover images and a download
 * button that is shown only for download ads, bound from FeedAdInfo.extra.card. bindItem fills
 * these views and pads the card's cover list to three entries. For a type 3 button it tags
 * tintFrame with the item whenever tryDownload on the jump URL returns true. onInfoLoaded
 * refreshes the button only while adInfo is that same tagged item. Cover clicks open the matching
 * cover, and other clicks are left to the base class.
 */
package com.bilibili.ad.adview.feed.adlarge;

import android.support.annotation.NonNull;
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
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

/**
 * 广告V2样式,带下载按钮
 */
public final class FeedAdLargeViewHolderV2_NEW extends FeedAdSectionViewHolder {
    //标题
    private TextView titleView;
    //广告图
    private AdFaceConstraintLayout coverView1;
    private AdFaceConstraintLayout coverView2;
    private AdFaceConstraintLayout coverView3;
    //角标
    private MarkLayout badgeLayout;
    //标签（说明）
    private TextView tagTextView;
    //下载按钮
    private AdDownloadActionButton downloadButton;
    //更多（三个点）
    private View moreView;
    /**
     * Its tag marks the item whose tryDownload call returned true, which onInfoLoaded checks by
     * reference against adInfo.
     */
    private AdTintConstraintLayout tintFrame;
    //下载按钮文案
    private String buttonText;

    /**
     * Private, so instances come only from create. The download button itself, rather than a
     * surrounding frame, takes throttled clicks and long clicks, as do the covers. The more view
     * takes clicks only.
     */
    private FeedAdLargeViewHolderV2_NEW(View itemView) {
        super(itemView);
        tintFrame = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverView1 = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover1);
        coverView2 = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover2);
        coverView3 = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover3);
        badgeLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.badge);
        tagTextView = (TintTextView) itemView.findViewById(ResourceIds13.Id.tag_text);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);

        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        coverView1.setOnClickListener(new ThrottledClickListener2(this));
        coverView2.setOnClickListener(new ThrottledClickListener2(this));
        coverView3.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnLongClickListener(this);
        coverView1.setOnLongClickListener(this);
        coverView2.setOnLongClickListener(this);
        coverView3.setOnLongClickListener(this);
    }

    /**
     * Inflates without attaching, leaving it to the parent to add the view.
     */
    public static FeedAdLargeViewHolderV2_NEW create(ViewGroup parent) {
        int layout = ResourceIds13.Layout2.bili_ad_feed_ad_large_v2_new;
        return new FeedAdLargeViewHolderV2_NEW(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        boolean show = false;
        // A missing item, extra or card clears every text and image and hides the badge and
        // button, so nothing from an earlier ad stays visible. buttonShow and the covers field are
        // not updated on this path.
        if (item == null || item.extra == null || item.extra.card == null) {
            titleView.setText("");
            tagTextView.setText("");
            badgeLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverView1);
            bindCardCover((Card) null, (ImageCallback) coverView2);
            bindCardCover((Card) null, (ImageCallback) coverView3);
            return;
        }
        Card card = item.extra.card;
        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        tagTextView.setText(TextUtils.isEmpty(card.desc) ? "" : card.desc);
        MarkBinder.bind(badgeLayout, card.marker);
        // card.button is read without a null check, so this branch depends on isDownloadAd being
        // true only for cards that have a button.
        if (isDownloadAd()) {//判断下载按钮是否存在
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Only button type 3 goes through tryDownload. If it returns false, the previous tag
            // on tintFrame stays in place.
            if (card.button.type == 3) {
                if (tryDownload(card.button.jumpUrl)) {
                    tintFrame.setTag(item);
                }
            }
            show = true;
        } else {
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }
        bindCovers(card);
        // Stores on the base class's ad info whether the download button is visible.
        adInfo.buttonShow = show;
        show(moreView);
    }

    @Override
    public void onClick(View v) {
        // Refreshes the inherited touch and size fields from tintFrame before any branch runs, so
        // each click sees the latest recorded values.
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();
        Card c = null;
        if (adInfo != null && adInfo.extra != null) {
            c = adInfo.extra.card;
        }
        // Covers 1 to 3 open cover index 0 to 2. The more view, the download button, and any click
        // with no card bound go to super.onClick.
        if (v.getId() == ResourceIds13.Id.cover1 && c != null) {
            clickCover(c, 0);
        } else if (v.getId() == ResourceIds13.Id.cover2 && c != null) {
            clickCover(c, 1);
        } else if (v.getId() == ResourceIds13.Id.cover3 && c != null) {
            clickCover(c, 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // The tag is set only after a true result from tryDownload, so status for an item no
        // longer bound here fails this identity check and is ignored.
        if (adInfo == tintFrame.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    /**
     * Pads card.covers in place to three entries by repeating the last one: [A] becomes [A, A, A],
     * [A, B] becomes [A, B, B]. The card's own list grows, so binding the same card again finds
     * size 3 and adds nothing. Only the first three of a longer list are shown. A null or empty
     * list clears the cover views.
     */
    private void bindCovers(@NonNull Card card) {
        covers = card.covers;
        if (covers == null || covers.isEmpty()) {
            bindCardCover((Card) null, (ImageCallback) coverView1);
            bindCardCover((Card) null, (ImageCallback) coverView2);
            bindCardCover((Card) null, (ImageCallback) coverView3);
            return;
        }
        if (covers.size() == 1) {
            //covers重复size=3
            covers.add(1, covers.get(0));
            covers.add(2, covers.get(0));
        } else if (covers.size() == 2) {
            covers.add(2, covers.get(1));
        }
        // Once padded, any non-empty list holds at least three entries, so each guard below
        // passes.
        if (covers.size() > 0) {
            bindImageBean(covers.get(0), coverView1);
        }
        if (covers.size() > 1) {
            bindImageBean(covers.get(1), coverView2);
        }
        if (covers.size() > 2) {
            bindImageBean(covers.get(2), coverView3);
        }
    }

    @Override
    public View getView() {
        // Returns the three-dot view that bindItem passes to show().
        return moreView;
    }

    /**
     * Refers to card.covers of the last bound card that was not null, and keeps that reference
     * when a later bind has no card.
     */
    private List<ImageBean> covers = null;
}
