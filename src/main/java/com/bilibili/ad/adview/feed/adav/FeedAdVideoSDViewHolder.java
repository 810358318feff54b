/*
 * Shows a feed ad whose content is built at runtime from dynamic view descriptions, sized for
 * either a compact full-width row or a half-width grid cell. bindItem chooses the description list
 * and container size from the inherited extraLayout and compact fields, then posts a Runnable that
 * measures the frame, looks up any download state and has DynamicViewFactory build the view into
 * frameAd. The factory receives adCallbacks, and onInfoLoaded forwards download info to every
 * listener in that list. onClick and getFirstCoverUrl record the frame's latest touch data.
 */
package com.bilibili.ad.adview.feed.adav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.BundleParams;
import app.player.DimensionUtils3;
import app.player.DynamicViewFactory;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdVideoSDViewHolder extends FeedDynamicViewHolder {
    AdTintFrameLayout adTintFrame;
    View contentLayout;
    ScalableImageView coverDislike;
    View moreButton;
    private Context context;
    /**
     * Container that is cleared and refilled with the dynamically built view on each bind.
     */
    private FrameLayout frameAd;
    private int containerWidth;
    private int containerHeight;
    /**
     * Set by bindItem and read later inside the posted Runnable, so a second bind before the
     * Runnable runs changes what the first one builds.
     */
    private List<DynamicViewBean> dynamicViews;
    /**
     * Created empty once per holder. It is handed to DynamicViewFactory, and onInfoLoaded iterates
     * over it.
     */
    private List<AdDownloadListener> adCallbacks;

    public static FeedAdVideoSDViewHolder create(ViewGroup parent) {
        return new FeedAdVideoSDViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v1, parent, false));
    }

    public FeedAdVideoSDViewHolder(View view) {
        super(view);
        context = view.getContext();
        adTintFrame = view.findViewById(Id.ad_tint_frame);
        contentLayout =view.findViewById(Id.content_layout);
        coverDislike = view.findViewById(Id.cover_dislike);
        moreButton = view.findViewById(Id.more);
        frameAd = view.findViewById(Id.frame_ad);

        // Only the "more" button gets a click listener here. Other clicks come from the
        // dynamically built views through dynamicListener.
        moreButton.setOnClickListener(new ThrottledClickListener2(this));

        adCallbacks = new ArrayList<>();
    }

    @Override
    public View getView() {
        return moreButton;
    }


    @Override
    public void bindItem(final FeedAdInfo adInfo, int position) {
        if (frameAd == null) {
            return;
        }
        // At least two description lists are required: index 0 is the compact layout and index 1
        // is the grid layout. Fewer than two empties the frame.
        if (extraLayout != null && extraLayout.dynamics != null && extraLayout.dynamics.size() >= 2) {
            if (this.compact) {
                dynamicViews = extraLayout.dynamics.get(0);
                containerHeight = DimensionUtils3.dpToPxWithContext(context, 113);
                containerWidth = DimensionUtils3.getScreenWidth(context);
            } else {
                dynamicViews = extraLayout.dynamics.get(1);
                int margins = 36;
                // Half of the screen minus 36dp of margins, plus one pixel. For example, on a
                // 1080px screen where 36dp is 108px, (1080 - 108) / 2 = 486, plus 1 gives 487.
                containerWidth = (DimensionUtils3.getScreenWidth(context) - DimensionUtils3.dpToPxWithContext(context, margins)) / 2;
                containerWidth = containerWidth + 1;
                // The height keeps a 1.6:1 cover area and adds 77.52dp. With a width of 487px the
                // cover part is 304.375px, before the dp amount is added and the sum is truncated
                // to int.
                containerHeight = (int) (containerWidth / 1.6f + DimensionUtils3.dpToPxWithContext(context, 77.520004f));
            }
            // The build is deferred to the frame's message queue, so the synchronous buttonShow =
            // false below is the value until this Runnable runs and replaces it.
            frameAd.post(new Runnable() {
                @Override
                public void run() {
                    ButtonBean buttonBean = BundleParams.toButtonBean(dynamicViews);
                    boolean buttonShow = false;
                    // buttonShow is true whenever the descriptions yield a ButtonBean, whatever
                    // tryDownload returns. A successful tryDownload additionally tags the frame
                    // for onInfoLoaded.
                    if (buttonBean != null) {
                        if (tryDownload(buttonBean.jumpUrl)) {
                            adTintFrame.setTag(adInfo);
                            buttonShow = true;
                        } else {
                            buttonShow = true;
                        }
                    } else {
                        buttonShow = false;
                    }

                    // The frame is forced to exactly the computed size before the views are built,
                    // and then given matching layout params.
                    frameAd.measure(View.MeasureSpec
                                    .makeMeasureSpec(containerWidth,
                                            View.MeasureSpec.EXACTLY),
                            View.MeasureSpec
                                    .makeMeasureSpec(containerHeight,
                                            View.MeasureSpec.EXACTLY));

                    frameAd.setLayoutParams(new RelativeLayout.LayoutParams(containerWidth,
                            containerHeight));

                    // Existing download state for the button's jumpUrl is passed to the factory.
                    // When there is no button, null is passed.
                    ADDownloadInfo downloadInfo = buttonBean != null ? ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl) : null;

                    View view = new DynamicViewFactory().buildViews(context, dynamicViews, adCallbacks, frameAd, dynamicListener, downloadInfo);
                    // If the factory returns null, the frame keeps its previous children and
                    // buttonShow stays false.
                    if (view != null) {
                        frameAd.removeAllViews();
                        frameAd.addView(view);
                        FeedAdVideoSDViewHolder.this.adInfo.buttonShow = buttonShow;
                    }
                }
            });
            show(moreButton);
        } else {
            frameAd.removeAllViews();
        }
        this.adInfo.buttonShow = false;
    }

    @Override
    public void onClick(View v) {
        // The frame's latest touch positions and size are copied into the inherited fields before
        // the base class handles the click.
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();
        super.onClick(v);
    }

    @Override
    public void getFirstCoverUrl() {
        // This override only captures the touch data, the same as the start of onClick, and
        // registers no listeners.
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Info is forwarded only while the frame's tag is still the bound FeedAdInfo, and each
        // listener gets the info with an empty string.
        if (adInfo == adTintFrame.getTag()) {
            for (AdDownloadListener adCallback : adCallbacks) {
                adCallback.onDownloadFinished(info, "");
            }
        }
    }
}
