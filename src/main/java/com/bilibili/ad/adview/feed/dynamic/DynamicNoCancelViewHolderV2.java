/*
 * Shows a feed ad whose body is built inside frameAd from the second group of dynamic view beans
 * in extraLayout, next to a separate more button. The constructor fixes the ad's pixel width once,
 * and picks its height by the view code. bindItem posts the sizing, button lookup and view
 * building to frameAd, so that work runs on a later pass of the UI thread. Before the inherited
 * click handling runs, onClick and getFirstCoverUrl copy the tint frame's recorded touch and size
 * values into the inherited motion fields. onInfoLoaded forwards download info to the listener
 * list given to DynamicViewFactory, but only while tintFrame is tagged with this holder's ad.
 */
package com.bilibili.ad.adview.feed.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.DimensionUtils3;
import app.player.DynamicViewFactory;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ThrottledClickListener2;
import app.player.BundleParams;

import com.bilibili.ad.adview.basic.ViewProvider;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DynamicNoCancelViewHolderV2 extends FeedDynamicViewHolder implements ViewProvider {

    View contentLayout;
    View moreView;
    private FrameLayout frameAd;
    private List<DynamicViewBean> dynamicBeans;
    private List<AdDownloadListener> downloadListeners;
    private Context viewContext;

    AdTintFrameLayout tintFrame;

    private int adHeight;
    private int frameHeight;

    private int adWidth;
    private int frameWidth;

    /**
     * Inflates the no-cancel v2 layout without attaching it to parent, and passes viewCode through
     * so the constructor can pick the ad height.
     */
    public static DynamicNoCancelViewHolderV2 create(ViewGroup parent, int viewCode) {
        int bili_ad_list_item_index_feed_ad_dynamic_no_cancel_v2 = Layout2.bili_ad_list_item_index_feed_ad_dynamic_no_cancel_v2;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(bili_ad_list_item_index_feed_ad_dynamic_no_cancel_v2, parent, false);

        return new DynamicNoCancelViewHolderV2(view,viewCode);
    }

    public DynamicNoCancelViewHolderV2(View itemView,int code) {
        super(itemView);
        tintFrame=itemView.findViewById(Id.ad_tint_frame);
        viewContext=itemView.getContext();
        contentLayout = itemView.findViewById(Id.content_layout);
        moreView = itemView.findViewById(Id.more);
        frameAd = itemView.findViewById(Id.frame_ad);
        // More-button clicks go through ThrottledClickListener2 wrapping this holder, and long
        // presses on frameAd reach the holder's own long-click handler.
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        frameAd.setOnLongClickListener(this);

        // Sizes are computed once per holder from the screen width minus 24 dp. Example: if the
        // screen is 1080 px and 24 dp is 72 px, frame_width is 1008 and adWidth is 1009. For code
        // 211 with 77 dp at 231 px, 1008/4 is integer division giving 252, so adHeight is
        // (int)(252 - 1.5 + 231) = 481.
        int frame_padding= DimensionUtils3.dpToPxWithContext(viewContext,24.0F);
        int frame_width=DimensionUtils3.getScreenWidth(viewContext)-frame_padding;
        adWidth=DimensionUtils3.getScreenWidth(viewContext)-frame_padding+1;
        if(211==code){
            adHeight= (int) ((frame_width/4)-1.5+ DimensionUtils3.dpToPxWithContext(viewContext,77.0F));
        }else  if(213==code){
            // Code 213 divides by a double, so with frame_width 1008 and 35 dp at 105 px the
            // height is (int)(373.33 + 105) = 478.
            adHeight= (int) ((frame_width/2.7)+  DimensionUtils3.dpToPxWithContext(viewContext,35.0F));
        }else if(205==code){
            // Any code other than 211, 213 or 205 leaves adHeight at 0, and frameAd is then
            // measured and laid out with zero height.
            adHeight= (int) ((frame_width/3.4)+DimensionUtils3.dpToPxWithContext(viewContext,77.0F));
        }


        // Created empty here and passed to DynamicViewFactory on every bind; onInfoLoaded iterates
        // whatever the list holds at that time.
        downloadListeners = new ArrayList<>();
    }

    @Override
    protected void bindItem(final FeedAdInfo adInfo, final int position) {
        // Binding needs at least two dynamic groups in extraLayout. With fewer, or with a null
        // extraLayout or list, frameAd is emptied so a recycled holder does not keep a previous
        // ad's views.
        if (frameAd != null) {
            //获取dynamic动态数据
            if (null != extraLayout && extraLayout.dynamics != null
                    && extraLayout.dynamics.size() >= 2) {
                dynamicBeans = extraLayout.dynamics.get(1);
                // Copied into per-bind fields that the posted runnable reads when it runs.
                this.frameWidth =adWidth;
                this.frameHeight =adHeight;



                // The runnable reads dynamicBeans, frameWidth and frameHeight when it executes,
                // not when it is posted, so a rebind before it runs makes it use the newer values.
                frameAd.post(()->{
                    boolean buttonShown = false;
                    ButtonBean buttonBean = BundleParams.toButtonBean(dynamicBeans);

                    if (buttonBean != null) {
                        buttonShown = true;
                        // Only a type 3 button whose jump URL tryDownload accepts tags tintFrame
                        // with the ad, and that tag is what lets onInfoLoaded forward download
                        // updates.
                        if (buttonBean.type == 3 && tryDownload(buttonBean.jumpUrl)) {
                            tintFrame.setTag(adInfo);
                        }
                    }

                    // frameAd is measured with EXACTLY specs and then given RelativeLayout params
                    // of the same size, so the built views see the fixed size computed in the
                    // constructor.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(frameWidth, View.MeasureSpec.EXACTLY);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(frameHeight, View.MeasureSpec.EXACTLY);
                    frameAd.measure(widthMeasureSpec,heightMeasureSpec);

                    RelativeLayout.LayoutParams relativeParams=new RelativeLayout.LayoutParams(frameWidth,frameHeight);
                    frameAd.setLayoutParams(relativeParams);


                    // Download info is looked up by the button's jump URL only when a button
                    // exists; otherwise null goes to the factory.
                    ADDownloadInfo info = buttonBean == null ? null : ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl);
                    View sdkView = new DynamicViewFactory().buildViews(viewContext,
                            dynamicBeans, downloadListeners, frameAd, dynamicListener,info);
                    // Old children are removed only when the factory returns a view, so a null
                    // result leaves the previous content in place.
                    if (sdkView != null) {
                        frameAd.removeAllViews();
                        frameAd.addView(sdkView);
                        this.adInfo.buttonShow = buttonShown;
                    }
                });

                // The more button is shown only on the path that has enough dynamic data.
                show(moreView);
            } else {
                frameAd.removeAllViews();
            }
            // This runs synchronously before the posted runnable, so buttonShow reads false until
            // the runnable builds a view and stores the real value.
            this.adInfo.buttonShow = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Fills the inherited fields that the base class builds its Motion from, before the
        // inherited click handling reads them.
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();

        super.onClick(v);
    }

    @Override
    public void getFirstCoverUrl() {
        // Does the same copying as onClick but performs no click; the dynamic listener's onBind
        // calls it just before building a Motion.
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Uses a reference comparison, so info is dropped unless the tag set in bindItem's
        // runnable is this same ad object.
        if (adInfo == tintFrame.getTag()) {
            for (AdDownloadListener l : downloadListeners) {
                l.onDownloadFinished(info, "");
            }
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
