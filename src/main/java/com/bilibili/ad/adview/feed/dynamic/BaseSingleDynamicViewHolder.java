/*
 * Base for feed ad cards whose content is a dynamic layout built at runtime into a frame, with the
 * frame size supplied by each subclass through getAdWidth and getAdHeight. bindItem takes the
 * first dynamic layout, stores the size, and posts a runnable that sizes the frame, prepares any
 * download button and swaps in the views from DynamicViewFactory. Download progress comes back
 * through onInfoLoaded, which forwards it to the listeners list only for the ad tagged on the tint
 * frame. Clicks copy the tint frame's touch data into inherited fields before delegating.
 */
package com.bilibili.ad.adview.feed.dynamic;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.BundleParams;
import app.player.DynamicViewFactory;
import app.player.ResourceIds13.Id;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本与  DynamicCanCancelViewHolderV2 相同, 不同的是,
 * 1. 长按没失效
 * 2. 广告的宽高由子类提供
 */
public abstract class BaseSingleDynamicViewHolder extends FeedDynamicViewHolder {

    protected Context context7;

    View contentLayout;
    AdTintFrameLayout tintFrame;
    View moreButton;
    private FrameLayout adFrame;

    /**
     * Passed to DynamicViewFactory.buildViews on each bind, and iterated by onInfoLoaded to pass
     * on download info.
     */
    private List<AdDownloadListener> listeners;
    private List<DynamicViewBean> dynamicViews;

    /**
     * Set in bindItem from the subclass getters and read later by the posted runnable.
     */
    private int adWidth;
    private int adHeight;

    public BaseSingleDynamicViewHolder(View itemView) {
        super(itemView);
        context7 = itemView.getContext();
        tintFrame = (AdTintFrameLayout) itemView.findViewById(Id.ad_tint_frame);
        contentLayout = itemView.findViewById(Id.content_layout);
        moreButton = itemView.findViewById(Id.more);
        adFrame = (FrameLayout) itemView.findViewById(Id.frame_ad);
        moreButton.setOnClickListener(new ThrottledClickListener2(this));

        listeners = new ArrayList<>();
    }

    @Override
    public void bindItem(final FeedAdInfo feedInfo, int position) {
        // Without frame_ad in the layout nothing is bound, not even the buttonShow reset at the
        // end of this method.
        if (adFrame == null) return;
        // Two or more dynamic layouts are required even though only index 0 is used here. With
        // fewer, the frame is emptied and the more button's visibility is left as it was.
        if (extraLayout == null || extraLayout.dynamics == null || extraLayout.dynamics.size() < 2) {
            adFrame.removeAllViews();
        } else {
            dynamicViews = extraLayout.dynamics.get(0);
            adHeight = getAdHeight();
            adWidth = getAdWidth();
            // The runnable reads dynamicViews, adWidth and adHeight from fields when it runs, so
            // it uses whatever the latest bind stored.
            adFrame.post(new Runnable() {
                @Override
                public void run() {
                    boolean hasButton = false;
                    ButtonBean buttonBean = BundleParams.toButtonBean(dynamicViews);
                    if (buttonBean != null) {
                        hasButton = true;
                        // A button of type 3 gets a tryDownload on its jumpUrl. Only when that
                        // returns true is the tint frame tagged with feedInfo, which is what
                        // onInfoLoaded compares against.
                        if (buttonBean.type == 3) {
                            if (tryDownload(buttonBean.jumpUrl)) {
                                tintFrame.setTag(feedInfo);
                            }
                        }
                    }
                    // EXACTLY specs fix the frame at the subclass size before the views are built
                    // into it. The RelativeLayout params assume adFrame's parent is a
                    // RelativeLayout.
                    adFrame.measure(makeMeasureSpec(adWidth, EXACTLY), makeMeasureSpec(adHeight, EXACTLY));
                    adFrame.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));

                    ADDownloadInfo info = null;
                    if (buttonBean != null) {
                        info = ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl);
                    }
                    // If buildViews returns null, the old children stay and buttonShow keeps the
                    // false set at the end of bindItem.
                    View result = new DynamicViewFactory()
                            .buildViews(context7, dynamicViews, listeners, adFrame, dynamicListener, info);
                    if (result != null) {
                        adFrame.removeAllViews();
                        adFrame.addView(result);
                        adInfo.buttonShow = hasButton;
                    }
                }
            });
            show(moreButton);
        }
        // This runs right after posting and before the runnable, so buttonShow reads false until
        // the runnable succeeds. A layout with a button bean flips it to true only once result is
        // non-null.
        adInfo.buttonShow = false;
    }

    @Override
    public void onClick(View v) {
        // Copies the tint frame's recorded touch positions and size into inherited fields before
        // super.onClick runs, so the inherited handling sees this tap's values.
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
        // Does the same copy as onClick but does not delegate to the superclass.
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // This is a reference comparison, so listeners hear about the download only while the tag
        // set in the runnable is this holder's current adInfo. An untagged frame never matches a
        // non-null adInfo.
        if (adInfo == tintFrame.getTag()) {
            for (AdDownloadListener listener : listeners) {
                listener.onDownloadFinished(info, "");
            }
        }
    }

    /**
     * Frame size in pixels, used for the measure specs and layout params. Both getters are read
     * once per bind.
     */
    protected abstract int getAdWidth();
    protected abstract int getAdHeight();

}
