/*
 * Feed ad card that builds its content from a runtime dynamic layout and consumes long presses on
 * the ad frame. bindItem chooses which dynamic layout to use and the frame size from the inherited
 * compact flag. It then posts a runnable that sizes the frame, prepares any download button and
 * swaps in views from DynamicViewFactory. onInfoLoaded forwards download info to the listeners
 * list only for the ad tagged on the tint frame, and getView hands the more button to ViewProvider
 * callers.
 */
package com.bilibili.ad.adview.feed.dynamic;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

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

import com.bilibili.ad.adview.basic.ViewProvider;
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
 * 首页卡片可取消的样式，dynamic动态视频托版本2
 */

public class DynamicCanCancelViewHolderV2 extends FeedDynamicViewHolder implements ViewProvider {
    /**
     * Inflates with attachToRoot false, so the parent supplies layout params but the caller
     * attaches the view.
     */
    public static DynamicCanCancelViewHolderV2 createViewHolder(ViewGroup parent) {
        return new DynamicCanCancelViewHolderV2(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_index_feed_ad_dynamic_can_cancel_v2, parent, false));
    }

    private Context context9;

    View contentLayout;

    AdTintFrameLayout tintFrame;

    View moreButton;

    // 用于装广告
    private FrameLayout adFrame;

    /**
     * Handed to DynamicViewFactory.buildViews on each bind and walked by onInfoLoaded to deliver
     * download info.
     */
    private List<AdDownloadListener> listeners;

    private List<DynamicViewBean> dynamicViews;

    public DynamicCanCancelViewHolderV2(View itemView) {
        super(itemView);

        context9 = itemView.getContext();

        tintFrame = (AdTintFrameLayout) itemView.findViewById(Id.ad_tint_frame);
        contentLayout = itemView.findViewById(Id.content_layout);

        moreButton = itemView.findViewById(Id.more);
        adFrame = (FrameLayout) itemView.findViewById(Id.frame_ad);

        moreButton.setOnClickListener(new ThrottledClickListener2(this));
        // Registers this holder for long clicks on the ad frame, so onLongClick can consume them.
        adFrame.setOnLongClickListener(this);

        listeners = new ArrayList<>();
    }

    /**
     * Computed in bindItem and read later by the posted runnable, so they must be assigned before
     * post is called.
     */
    private int adWidth;
    private int adHeight;

    @Override
    public void bindItem(final FeedAdInfo feedInfo, int position) {
        // A layout without frame_ad binds nothing, not even the buttonShow reset at the end.
        if (adFrame == null) return;

        // The non-compact branch reads dynamics[1], hence the need for two entries. With fewer,
        // the frame is just emptied and the more button is left untouched.
        if (extraLayout == null || extraLayout.dynamics == null || extraLayout.dynamics.size() < 2) {
            adFrame.removeAllViews();
        } else {
            // 当是紧凑型首页的时候，取第一个DYNAMIC
            if (compact) {
                // Compact mode uses dynamics[0] at full screen width and a fixed height of 113dp.
                dynamicViews = extraLayout.dynamics.get(0);
                adHeight = DimensionUtils3.dpToPxWithContext(context9, 113.0F);
                adWidth = DimensionUtils3.getScreenWidth(context9);
            } else {
                // Otherwise dynamics[1] takes half of the width left after 36dp, plus one pixel.
                // For example, on a 1080 px screen where 36dp is 108 px, width = 972 / 2 + 1 =
                // 487.
                dynamicViews = extraLayout.dynamics.get(1);
                // 搞定宽度
                adWidth = (DimensionUtils3.getScreenWidth(context9) - DimensionUtils3.dpToPxWithContext(context9, 36.0F)) / 2 + 1;
                // 搞定高度，按 1.6 的宽高比再加上固定的高度
                adHeight = (int) (adWidth / 1.6F
                        + DimensionUtils3.dpToPxWithContext(context9, 77.52f));
            }

            // The runnable reads dynamicViews, adWidth and adHeight from fields when it runs, so a
            // later bind's values win if it runs after that bind.
            adFrame.post(new Runnable() {
                @Override
                public void run() {
                    boolean hasButton = false;
                    ButtonBean buttonBean = BundleParams.toButtonBean(dynamicViews);
                    if (buttonBean != null) {
                        hasButton = true;
                        // For a button of type 3, tryDownload runs on its jumpUrl. The tint frame
                        // is tagged with feedInfo only on success, and onInfoLoaded relies on that
                        // tag.
                        if (buttonBean.type == 3) {
                            if (tryDownload(buttonBean.jumpUrl)) {
                                tintFrame.setTag(feedInfo);
                            }
                        }
                    }
                    // EXACTLY specs pin the frame to the computed size before views are built into
                    // it. The RelativeLayout params assume a RelativeLayout parent.
                    adFrame.measure(makeMeasureSpec(adWidth, EXACTLY), makeMeasureSpec(adHeight, EXACTLY));
                    adFrame.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));

                    ADDownloadInfo info = null;
                    if (buttonBean != null) {
                        info = ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl);
                    }
                    // A null result keeps the previous children and leaves buttonShow at the false
                    // set at the end of bindItem.
                    View result = new DynamicViewFactory()
                            .buildViews(context9, dynamicViews, listeners, adFrame, dynamicListener, info);
                    if (result != null) {
                        adFrame.removeAllViews();
                        adFrame.addView(result);
                        adInfo.buttonShow = hasButton;
                    }
                }
            });
            // The more button is shown only when a dynamic layout was found. The other branch
            // leaves its visibility unchanged.
            show(moreButton);
        }
        // Runs before the posted runnable, so buttonShow stays false until the runnable builds a
        // view and sets it from hasButton.
        adInfo.buttonShow = false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes every long press on adFrame, so no further long-click handling
        // takes place.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Copies the tint frame's recorded touch positions and size into inherited fields, then
        // lets super.onClick handle the tap with those values.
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
        // Performs the same copy as onClick without calling the superclass.
        upX = tintFrame.getCurrentDownX();
        upY = tintFrame.getCurrentDownY();
        width = tintFrame.getCurrentUpX();
        height = tintFrame.getCurrentUpY();
        downX = tintFrame.getCurrentWidth();
        downY = tintFrame.getCurrentHeight();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Reference comparison: listeners are notified only while the tag set in the runnable is
        // this holder's current adInfo. An untagged frame never matches a non-null adInfo.
        if (adInfo == tintFrame.getTag()) {
            for (AdDownloadListener listener : listeners) {
                listener.onDownloadFinished(info, "");
            }
        }
    }

    @Override
    public View getView() {
        // Supplies the more button as this holder's view for ViewProvider callers.
        return moreButton;
    }
}
