/*
 * V2 variant of the dynamic upper holder. bindCms renders the single ViewBean from extraLayout
 * with a ViewBeanRenderer whose DownloadButtonHelper wraps a FeedAdInfo built from the first cm.
 * Root clicks go to the base onClick, "MenuView" beans open the more menu, and any other bean
 * records the tap and goes to handleViewBeanClick. Downloads are allowed according to the ad
 * extra's enableDownloadDialog.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DownloadButtonHelper;
import app.player.InfoListener;
import app.ResourceIds;
import app.player.ViewBeanRenderer;
import app.player.ViewEventListener;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.commercial.Motion;

import java.util.List;

/**
 * 视频详情页 - 头部广告卡片 动态布局 V2 ViewHolder
 *
 * @see VideoUpperAdSectionViewHolder
 **/

public class VideoUpperHolderDynamicV2 extends VideoUpperHolderDynamic implements InfoListener {

    public VideoUpperHolderDynamicV2(View itemView, VideoUpperAdapter adapter) {
        super(itemView, adapter);
    }

    /**
     * 工厂静态方法：创建 ViewHolder
     * <p>
     * 布局为 bili_ad_fragment_video_page_list_ad_type_dynamic2_upper
     *
     * @param parent  父容器
     * @param adapter VideoUpperAdapter
     * @return VideoUpperHolderDynamic 实例
     */
    public static VideoUpperHolderDynamic createV2(ViewGroup parent, VideoUpperAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.Layout.bili_ad_fragment_video_page_list_ad_type_dynamic2_upper, parent, false);
        return new VideoUpperHolderDynamicV2(view, adapter);
    }

    @Override
    protected void bindCms(List<CM> data) {
        if (adContainer == null || extraLayout == null) {
            return;
        }
        // The container is cleared before the size check, so an empty list leaves it blank.
        adContainer.removeAllViews();
        if (data.size() > 0) {
            FeedAdInfo adInfo = toFeedAdInfo(data.get(0));
            DownloadButtonHelper downloadButtonHelper = new DownloadButtonHelper(adInfo, dynamicContext);
            ViewBeanRenderer instance = new ViewBeanRenderer(downloadButtonHelper);
            ViewBean viewBean = extraLayout.getSingleViewBean();
            if (viewBean != null) {
                // Marking the bean as root sends its clicks down the card-click branch of
                // dynamicClickListener.
                viewBean.setRoot(true);
                instance.renderBean(dynamicContext, adContainer, viewBean, dynamicClickListener);
            }
        }
    }

    private ViewEventListener dynamicClickListener = new ViewEventListener() {
        @Override
        public boolean onLongClick(@NonNull View view, @NonNull ViewBean viewBean) {
            return false;
        }

        @Override
        public void onClick(@NonNull View view, @NonNull ViewBean viewBean) {
            // A root bean goes through this holder's onClick, which records coordinates before
            // routing; a non-root bean records them itself.
            if (viewBean.isRoot()) {
                VideoUpperHolderDynamicV2.this.onClick(view);
            } else {
                if ("MenuView".equals(viewBean.getType())) {
                    VideoUpperHolderDynamicV2.this.showMoreMenu(view);
                } else {
                    recordClickPosition();
                    // 获取点击事件
                    Motion motion = new Motion(width, height, downX, downY, upX, upY);
                    adActionHelper.handleViewBeanClick(dynamicContext, viewBean, motion);
                }
            }
        }

        @Override
        public boolean isDownloadAllowed() {
            // Returns false when cm, its adInfo or its extra is missing.
            return cm != null && cm.adInfo != null && cm.adInfo.extra != null ? cm.adInfo.extra.enableDownloadDialog : false;
        }
    };

    private FeedAdInfo toFeedAdInfo(@NonNull CM item) {
        FeedAdInfo adInfo;
        // Only extra and adCb are copied; without adInfo the helper receives null.
        if (item.adInfo == null) {
            adInfo = null;
        } else {
            adInfo = new FeedAdInfo();
            adInfo.extra = item.adInfo.extra;
            adInfo.ad_cb = item.adInfo.adCb;
        }
        return adInfo;
    }
}
