/*
 * Feed ad holder that renders extraLayout's dual view bean into frameAd without resizing it, using
 * the v2 view-bean listener. Rendering is posted to frameAd, checks extraLayout again when it
 * runs, and is wrapped so a failure stops only this render. Clicks refresh the inherited motion
 * fields from the tint frame before the inherited handling runs.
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

public class DynamicNoCancelV2ViewHolder extends FeedDynamicViewHolderV2 {

    private FrameLayout frameAd;
    private AdTintFrameLayout tintFrame;

    /**
     * Like the other v2 holders, this needs ad_tint_frame and frame_ad in the inflated layout.
     */
    public DynamicNoCancelV2ViewHolder(View itemView) {
        super(itemView);
        tintFrame=itemView.findViewById(Id.ad_tint_frame);
        context5=itemView.getContext();

        frameAd = itemView.findViewById(Id.frame_ad);
        frameAd.setOnLongClickListener(this);
    }

    public static FeedDynamicViewHolder create(ViewGroup parent) {
        int layoutId = Layout2.bili_ad_list_item_index_feed_ad_dynamic2_no_cancel_v2;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DynamicNoCancelV2ViewHolder(view);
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
    public void onClick(View v) {

        // Refreshes the motion fields before the inherited handling reads them.
        getFirstCoverUrl();

        super.onClick(v);
    }

    @Override
    protected void bindItem(final FeedAdInfo adInfo, final int position) {
        // Returns without clearing frameAd when extraLayout is null.
        if (frameAd == null || extraLayout == null) {
            return;
        }

        frameAd.post(() -> {
            if (null == extraLayout) {
                return;
            }
            try {
                // Old children are cleared first so a recycled holder does not stack a new ad on
                // the previous one.
                frameAd.removeAllViews();

                // The helper is tied to this bind's adInfo and built fresh on each render.
                DownloadButtonHelper helper = new DownloadButtonHelper(adInfo, context5);
                ViewBeanRenderer renderer = new ViewBeanRenderer(helper);

                ViewBean viewBean = extraLayout.getDualViewBean();
                if (viewBean != null) {
                    // The root flag routes a click on the whole bean to the holder's onClick.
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
