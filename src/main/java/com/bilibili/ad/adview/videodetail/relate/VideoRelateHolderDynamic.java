/*
 * Renders a related-video ad from a list of dynamic view beans, built into frameAd by
 * DynamicViewFactory. Clicks from the built views come back through the DynamicViewCallback in
 * listener. Click handling builds a Motion from touch points captured off the ad tint frame and
 * passes it to clickHandler. Download state reaches the built views through downloadCallbacks,
 * which onInfoLoaded notifies.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.BundleParams;
import app.player.DimensionUtils3;
import app.player.DynamicViewCallback;
import app.player.DynamicViewFactory;
import app.player.InfoListener;
import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

import java.util.ArrayList;
import java.util.List;

class VideoRelateHolderDynamic extends VideoRelateAdSectionViewHolder implements InfoListener {

    protected int width;
    protected int height;
    protected List<DynamicViewBean> dynamicViews;
    protected DynamicViewCallback listener;
    protected Context context10;
    protected FrameLayout frameAd;

    /**
     * Passed to DynamicViewFactory.buildViews; onInfoLoaded notifies each entry.
     */
    private List<AdDownloadListener> downloadCallbacks;

    AdTintFrameLayout adTintFrame;

    View moreView;

    VideoRelateHolderDynamic(View itemView) {
        super(itemView);
        context10 = itemView.getContext();
        adTintFrame = (AdTintFrameLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        frameAd = (FrameLayout) itemView.findViewById(ResourceIds13.Id.frame_ad);
        if (moreView != null) {
            moreView.setOnClickListener(new ThrottledClickListener2(this));
        }

        // Only the height uses the 117dp value. For example, if the conversions give 351px and
        // 60px, the height is (int)(351 / 1.6 + 60) = (int)279.375 = 279. The width is the whole
        // screen width.
        int widthPx = DimensionUtils3.dpToPxWithContext(context10, 117.0F);
        width = DimensionUtils3.getScreenWidth(context10);
        height = (int) (widthPx / 1.6 + DimensionUtils3.dpToPxWithContext(context10, 20.0F));
        downloadCallbacks = new ArrayList<>();
        initListener();
    }

    private void initListener() {
        listener = new DynamicViewCallback() {
            @Override
            public void onViewReady() {
                //do nothing
            }

            @Override
            public void onClick(View view) {
                VideoRelateHolderDynamic.this.onClick(view);
            }

            @Override
            public void onBind(DynamicViewBean bean) {
                // Click handling runs only when the bean has an action with a click entry, and
                // uses the touch points captured at that moment.
                if (null != bean && null != bean.getAction() && null != bean.getAction().getClick()) {
                    captureTouchPoints();
                    Motion motion = new Motion(viewWidth, viewHeight, downX, downY, upX, upY);
                    clickHandler.handleDynamicViewClick(context10, bean, motion);
                }
            }

            @Override
            public boolean shouldIntercept(View view) {
                return false;
            }
        };
    }

    @Override
    protected void onBindAd(final AvAd ad) {
        // Rendering needs at least two entries in extraLayout.dynamics, although only the first is
        // drawn. With fewer, the frame is left as it was.
        if (null == frameAd || null == extraLayout || null == extraLayout.dynamics || extraLayout.dynamics.size() < 2) {
            return;
        }

        dynamicViews = extraLayout.dynamics.get(0);
        // The build is deferred until frameAd's queue runs it. The lambda reads the dynamicViews
        // field at that time, so a rebind before then makes it use the newer list.
        frameAd.post(() -> {
            ButtonBean buttonBean = BundleParams.toButtonBean(dynamicViews);
            boolean isButtonshow = false;
            if (buttonBean != null) {
                isButtonshow = true;
                // A button of type 3 also has its jump URL bound for download.
                if (buttonBean.type == 3) {
                    bindDownload(buttonBean.jumpUrl);
                }
            }

            // frameAd is measured at exactly width by height and given layout params of the same
            // size before the built views are added.
            frameAd.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            frameAd.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            // Download info is looked up by the button's jump URL, and only when a button exists.
            ADDownloadInfo adDownloadInfo = (buttonBean != null) ? ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl) : null;
            View view = new DynamicViewFactory().buildViews(context10, dynamicViews, downloadCallbacks, frameAd, listener, adDownloadInfo);
            // Old children are replaced only when the factory returns a view. A null result keeps
            // the previous content and leaves buttonShow unchanged.
            if (null != view) {
                frameAd.removeAllViews();
                frameAd.addView(view);
                ad.buttonShow = isButtonshow;
            }
        });
    }

    public static VideoRelateHolderDynamic create(ViewGroup parent, int viewType) {
        // View type 104, which CardTypeResolver gives to card type 19, uses the _x layout; all
        // other types use the plain dynamic layout.
        int resId = (viewType == 104)
                ? ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_type_dynamic_x
                : ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_type_dynamic;
        return new VideoRelateHolderDynamic(LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false));
    }

    @Override
    public void onClick(View v) {
        // Touch points are captured before super.onClick so they are set for the superclass's
        // click handling.
        captureTouchPoints();
        super.onClick(v);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Forwards the loaded info to every registered callback as a started download, with an
        // empty string as the second argument.
        for (AdDownloadListener callback : downloadCallbacks) {
            callback.onDownloadStarted(info, "");
        }
    }

    public void captureTouchPoints() {
        downX = adTintFrame.getCurrentDownX();
        downY = adTintFrame.getCurrentDownY();
        upX = adTintFrame.getCurrentUpX();
        upY = adTintFrame.getCurrentUpY();
        viewWidth = adTintFrame.getCurrentWidth();
        viewHeight = adTintFrame.getCurrentHeight();
    }
}
