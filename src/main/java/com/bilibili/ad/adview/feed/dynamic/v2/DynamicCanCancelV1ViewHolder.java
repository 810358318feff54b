/*
 * Feed ad holder that renders the single view bean of extraLayout into frameAd through
 * ViewBeanRenderer, using the v2 view-bean listener inherited from FeedDynamicViewHolderV2.
 * Rendering is posted to frameAd and wrapped in a try, so any exception only stops that one
 * render. Clicks first copy the tint frame's touch values into the inherited motion fields and
 * then run the inherited click handling.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.DownloadButtonHelper;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ViewBeanRenderer;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

public class DynamicCanCancelV1ViewHolder extends FeedDynamicViewHolderV2 {

    private FrameLayout frameAd;
    private AdTintFrameLayout tintFrame;


    /**
     * The layout must contain ad_tint_frame and frame_ad; without frame_ad, setting the long-click
     * listener throws here.
     */
    public DynamicCanCancelV1ViewHolder(View itemView) {
        super(itemView);
        tintFrame=itemView.findViewById(Id.ad_tint_frame);
        context5=itemView.getContext();

        frameAd = itemView.findViewById(Id.frame_ad);

        frameAd.setOnLongClickListener(this);
    }

    /**
     * Inflates the can-cancel v1 layout without attaching it and wraps it in this holder.
     */
    public static FeedDynamicViewHolder create(ViewGroup parent) {
        int layoutId = Layout2.bili_ad_list_item_index_feed_ad_dynamic2_can_cancel_v1;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DynamicCanCancelV1ViewHolder(view);
    }

    @Override
    public void onClick(View v) {

        // Refreshes the motion fields before the inherited handling reads them.
        getFirstCoverUrl();

        super.onClick(v);
    }

    @Override
    public void getFirstCoverUrl() {
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();
    }


    @Override
    protected void bindItem(final FeedAdInfo adInfo, final int position) {
        // Nothing is cleared when extraLayout is null, so frameAd keeps whatever was rendered
        // before.
        if (frameAd == null || extraLayout == null) {
            return;
        }

        frameAd.post(() -> {
            // extraLayout is read again when the runnable runs, because it may have been cleared
            // after posting.
            if (extraLayout == null) {
                return;
            }
            try {
                frameAd.removeAllViews();

                // A new helper and renderer are built on each bind and tied to that bind's adInfo.
                DownloadButtonHelper helper = new DownloadButtonHelper(adInfo, context5);
                ViewBeanRenderer renderer = new ViewBeanRenderer(helper);

                ViewBean viewBean = extraLayout.getSingleViewBean();
                if (viewBean != null) {
                    // Marking the top bean as root makes the listener treat a click on it as a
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
    public View getView() {
        return null;
    }
}
