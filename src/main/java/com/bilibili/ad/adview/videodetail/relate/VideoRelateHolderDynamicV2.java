/*
 * Renders the v2 form of the dynamic ad card. One ViewBean from extraLayout is marked as root and
 * drawn into frameAd by a ViewBeanRenderer, which is built around a DownloadButtonHelper fed with
 * the ad's extra and ad_cb. Clicks come back through touchListener and are routed by bean kind to
 * the holder's own onClick, the menu or clickHandler. Whether downloads are allowed is read from
 * the bound ad's extra.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DownloadButtonHelper;
import app.player.ResourceIds13;
import app.player.ViewBeanRenderer;
import app.player.ViewEventListener;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.commercial.Motion;

/**
 * 相关视频广告的动态卡片（v2 布局）
 */
public class VideoRelateHolderDynamicV2 extends VideoRelateHolderDynamic {

    /**
     * 根视图：按整卡点击处理
     * type:MenuView 是更多弹窗选项
     * 其他类型需要监听点击事件
     */
    private ViewEventListener touchListener = new ViewEventListener() {
        @Override
        public void onClick(@NonNull View view, @NonNull ViewBean viewBean) {
            if (viewBean.isRoot()) {
                // Uses the inherited onClick, which captures touch points and then hands the click
                // to the superclass.
                VideoRelateHolderDynamicV2.this.onClick(view);
            } else if ("MenuView".equals(viewBean.getType())) {
                showMenu(view);
            } else {
                captureTouchPoints();
                Motion motion = new Motion(viewWidth, viewHeight, downX, downY, upX, upY);
                clickHandler.handleViewBeanClick(context10, viewBean, motion);
            }
        }

        @Override
        public boolean onLongClick(@NonNull View view, @NonNull ViewBean viewBean) {
            return false;
        }

        @Override
        public boolean isDownloadAllowed() {
            // Returns false when no ad or extra has been bound.
            if (avAd != null && avAd.extra != null) {
                return avAd.extra.enableDownloadDialog;
            }

            return false;
        }
    };

    VideoRelateHolderDynamicV2(View itemView) {
        super(itemView);
    }

    public static VideoRelateHolderDynamic create(ViewGroup parent) {
        int resId = ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_type_dynamic2;
        return new VideoRelateHolderDynamicV2(LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false));
    }

    @Override
    protected void onBindAd(AvAd ad) {
        // Replaces the parent's bind entirely, so the dynamics list and its two-entry check are
        // not used here.
        if (frameAd == null || extraLayout == null || ad == null) {
            return;
        }
        // The frame is cleared first, so a missing ViewBean leaves it empty rather than showing
        // the previous card.
        frameAd.removeAllViews();
        FeedAdInfo adInfo = toFeedAdInfo(ad);
        DownloadButtonHelper downloadButtonHelper = new DownloadButtonHelper(adInfo, context10);
        ViewBeanRenderer renderer = new ViewBeanRenderer(downloadButtonHelper);
        ViewBean viewBean = extraLayout.getSingleViewBean();
        if (viewBean != null) {
            // Marking the bean as root sends taps on the whole card to the isRoot branch of
            // touchListener.
            viewBean.setRoot(true);
            renderer.renderBean(context10, frameAd, viewBean, touchListener);
        }
    }

    @NonNull
    private FeedAdInfo toFeedAdInfo(@NonNull AvAd adInfo) {
        // Only extra and ad_cb are copied into the FeedAdInfo; its other fields keep their
        // defaults.
        FeedAdInfo feedAdInfo = new FeedAdInfo();
        feedAdInfo.extra = adInfo.extra;
        feedAdInfo.ad_cb = adInfo.ad_cb;
        return feedAdInfo;
    }
}
