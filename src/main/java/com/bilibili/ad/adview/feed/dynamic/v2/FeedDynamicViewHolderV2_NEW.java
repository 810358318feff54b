/*
 * Shared base for the _NEW feed ad holders: it finds the tint layout and frameAd, handles clicks
 * and long presses, and by default renders extraLayout's third view bean into frameAd at the
 * layout's own size. Touch and size values come from an AdTintConstraintLayout under the
 * ad_tint_frame id. They are copied into the inherited motion fields before each click or tracked
 * bean click. Bean events go through ViewBeanClickListener: root clicks go to onClick, MenuView
 * beans to the more menu, and other beans to the tracker. Downloads follow the feed item's
 * enableDownloadDialog flag.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import app.player.ResourceIds13.Id;
import app.player.ViewBeanRenderer;
import app.player.DownloadButtonHelper;
import app.player.ViewEventListener;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.commercial.Motion;

public abstract class FeedDynamicViewHolderV2_NEW extends FeedDynamicViewHolder {
    protected FrameLayout frameAd;
    protected AdTintConstraintLayout tintLayout;

    protected ViewEventListener viewBeanListener;

    public FeedDynamicViewHolderV2_NEW(View itemView) {
        super(itemView);
        // In the _NEW layouts, the ad_tint_frame id must resolve to an AdTintConstraintLayout,
        // because the assignment casts to that type.
        tintLayout = itemView.findViewById(Id.ad_tint_frame);
        frameAd = itemView.findViewById(Id.frame_ad);
        frameAd.setOnLongClickListener(this);
        // Created once per holder and reused for every render.
        viewBeanListener = new ViewBeanClickListener();
    }

    @Override
    public void getFirstCoverUrl() {
        // Fills the inherited fields that every Motion in this class is built from.
        upX = tintLayout.getCurrentDownX();
        upY = tintLayout.getCurrentDownY();
        width = tintLayout.getCurrentUpX();
        height = tintLayout.getCurrentUpY();
        downX = tintLayout.getCurrentWidth();
        downY = tintLayout.getCurrentHeight();
    }

    @Override
    public void onClick(View v) {
        // Refreshes the motion fields before the inherited handling reads them.
        getFirstCoverUrl();
        super.onClick(v);
    }

    @Override
    protected void bindItem(final FeedAdInfo adInfo, final int position) {
        // Returns without clearing frameAd when extraLayout is null; subclasses that override
        // bindItem repeat this check themselves.
        if (frameAd == null || extraLayout == null) {
            return;
        }

        frameAd.post(() -> {
            // extraLayout is read again when the runnable runs, because it may have been cleared
            // after posting.
            if (null == extraLayout) {
                return;
            }
            try {
                // Clearing first keeps a recycled holder from showing two ads at once.
                frameAd.removeAllViews();

                DownloadButtonHelper helper = new DownloadButtonHelper(adInfo, context5);
                ViewBeanRenderer renderer = new ViewBeanRenderer(helper);

                ViewBean viewBean = extraLayout.getThirdViewBean();
                if (viewBean != null) {
                    // The root flag makes ViewBeanClickListener treat a click on this bean as a
                    // click on the whole ad.
                    viewBean.setRoot(true);
                    renderer.renderBean(context5, frameAd, viewBean, viewBeanListener);
                }
            } catch (Exception ignored) {
                //若逻辑有变化，可能会抛出异常，广告绘制失败，但不影响页面
            }
        });
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
    }

    /**
     * An inner class, so it can reach the holder's inherited fields and methods; its only instance
     * lives in viewBeanListener.
     */
    private class ViewBeanClickListener implements ViewEventListener {
        @Override
        public void onClick(@NonNull View view, @NonNull ViewBean viewBean) {
            if (viewBean.isRoot()) {
                FeedDynamicViewHolderV2_NEW.this.onClick(view);
            } else if ("MenuView".equals(viewBean.getType())) {
                FeedDynamicViewHolderV2_NEW.this.showMoreMenu(view, false);
            } else {
                // This must come before the Motion is built, because the Motion reads the
                // inherited touch fields.
                FeedDynamicViewHolderV2_NEW.this.getFirstCoverUrl();
                Motion motion = new Motion(downX, downY, upX, upY, width, height);
                tracker.handleViewBeanClick(context5, viewBean, motion);
            }
        }

        @Override
        public boolean onLongClick(@NonNull View view, @NonNull ViewBean viewBean) {
            return false;
        }

        @Override
        public boolean isDownloadAllowed() {
            // A null anywhere in this chain means downloads are refused.
            if (feedItem != null && feedItem.mFeedAdInfo != null && feedItem.mFeedAdInfo.extra != null) {
                return feedItem.mFeedAdInfo.extra.enableDownloadDialog;
            }
            return false;
        }
    }

    @Override
    public View getView() {
        return null;
    }
}
