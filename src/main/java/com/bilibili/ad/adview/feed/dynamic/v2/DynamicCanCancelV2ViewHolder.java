/*
 * Feed ad holder that renders extraLayout's dual view bean into frameAd and then resizes frameAd
 * to a 16:10 area plus a fixed 74 dp. Both steps run in one posted runnable inside a try, so a
 * failure stops only this ad's render. Clicks copy the tint frame's touch values into the
 * inherited motion fields first, and bean events go through the listener from
 * FeedDynamicViewHolderV2.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.DimensionUtils3;
import app.player.DownloadButtonHelper;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ViewBeanRenderer;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

public class DynamicCanCancelV2ViewHolder extends FeedDynamicViewHolderV2 {


    private AdTintFrameLayout tintFrame;
    private FrameLayout frameAd;


    public DynamicCanCancelV2ViewHolder(View itemView) {
        super(itemView);
        tintFrame=itemView.findViewById(Id.ad_tint_frame);
        context5=itemView.getContext();
        frameAd = itemView.findViewById(Id.frame_ad);
        // Long presses on frameAd reach the holder's own long-click handler.
        frameAd.setOnLongClickListener(this);
    }

    public static FeedDynamicViewHolder create(ViewGroup parent) {
        int layoutId = Layout2.bili_ad_list_item_index_feed_ad_dynamic2_can_cancel_v2;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DynamicCanCancelV2ViewHolder(view);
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

        if (frameAd == null || extraLayout == null) {
            return;
        }


        // Rendering and sizing both wait for the posted runnable, so the width read below is
        // frameAd's width at that later time.
        frameAd.post(() -> {
            if (null == extraLayout) {
                return;
            }
            try {
                frameAd.removeAllViews();

                // Rendering is skipped when there is no dual bean, but the resize below still
                // runs.
                ViewBean viewBean = extraLayout.getDualViewBean();
                if (viewBean != null) {
                    viewBean.setRoot(true);
                    DownloadButtonHelper helper = new DownloadButtonHelper(adInfo, context5);
                    ViewBeanRenderer renderer = new ViewBeanRenderer(helper);


                    renderer.renderBean(context5, frameAd, viewBean, viewBeanListener);
                }

                //根据View tree渲染结果测算宽高
                int width = frameAd.getWidth();
                // Integer math on the current width: a 1008 px frame gives 1008*10/16 = 630 plus
                // 74 dp. If frameAd is not laid out yet, getWidth is 0 and the height is only the
                // dp term. These locals shadow the inherited width and height fields, which stay
                // unchanged.
                int height = width * 10 / 16 + DimensionUtils3.dpToPxWithContext(context5, 74);

                ViewGroup.LayoutParams lp0 = frameAd.getLayoutParams();
                // The cast needs frameAd to carry RelativeLayout params; otherwise the exception
                // is swallowed by the catch and the size stays as it was.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lp0;
                lp.width = width;
                lp.height = height;
                // Setting the params asks for a new layout at the computed size.
                frameAd.setLayoutParams(lp);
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
