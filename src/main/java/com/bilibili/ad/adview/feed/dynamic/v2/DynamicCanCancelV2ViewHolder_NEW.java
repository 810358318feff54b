/*
 * Renders extraLayout's third view bean into frameAd and then resizes frameAd to a 16:9 area plus
 * 78 dp. View lookup, click handling and the bean listener come from FeedDynamicViewHolderV2_NEW;
 * only create and bindItem are defined here.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.DimensionUtils3;
import app.player.DownloadButtonHelper;
import app.player.ResourceIds13.Layout2;
import app.player.ViewBeanRenderer;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public class DynamicCanCancelV2ViewHolder_NEW extends FeedDynamicViewHolderV2_NEW {

    public DynamicCanCancelV2ViewHolder_NEW(View itemView) {
        super(itemView);
    }

    /**
     * Inflates the can-cancel v2 new layout without attaching it and wraps it in this holder.
     */
    public static FeedDynamicViewHolder create(ViewGroup parent) {
        int layoutId = Layout2.bili_ad_list_item_index_feed_ad_dynamic2_can_cancel_v2_new;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DynamicCanCancelV2ViewHolder_NEW(view);
    }

    @Override
    protected void bindItem(final FeedAdInfo adInfo, final int position) {

        if (frameAd == null || extraLayout == null) {
            return;
        }


        frameAd.post(() -> {
            if (null == extraLayout) {
                return;
            }
            try {
                frameAd.removeAllViews();

                DownloadButtonHelper helper = new DownloadButtonHelper(adInfo, context5);
                ViewBeanRenderer renderer = new ViewBeanRenderer(helper);



                // Without a third bean nothing is rendered, but the frame is still resized.
                ViewBean viewBean = extraLayout.getThirdViewBean();
                if (viewBean != null) {
                    viewBean.setRoot(true);


                    renderer.renderBean(context5, frameAd, viewBean, viewBeanListener);
                }

                //根据View tree渲染结果测算宽高
                int width = frameAd.getWidth();
                // Example: a 1008 px width gives 1008*9/16 = 567 plus 78 dp, while an unmeasured
                // frame with width 0 gets only the 78 dp term.
                int height = width * 9 / 16 + DimensionUtils3.dpToPxWithContext(context5, 78);

                ViewGroup.LayoutParams lp0 = frameAd.getLayoutParams();
                // Needs RelativeLayout params; a failed cast is caught and the size stays as it
                // was.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lp0;
                lp.width = width;
                lp.height = height;
                frameAd.setLayoutParams(lp);
            } catch (Exception ignored) {
                //若逻辑有变化，可能会抛出异常，广告绘制失败，但不影响页面
            }
        });
    }
}
