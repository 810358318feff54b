/*
 * Base for feed ad holders that render dynamic views; it keeps the item's context and one
 * DynamicViewCallback per holder. The callback sends a dynamic view's click to the holder's own
 * onClick. On onBind it has the subclass refresh the touch fields through getFirstCoverUrl, then
 * sends a Motion built from those fields to the tracker.
 */
package com.bilibili.ad.adview.feed.dynamic;

import android.content.Context;
import android.view.View;

import app.player.DynamicViewCallback;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.commercial.Motion;

public abstract class FeedDynamicViewHolder extends FeedAdSectionViewHolder {
    protected DynamicViewCallback dynamicListener;
    protected Context context5;

    public FeedDynamicViewHolder(View itemView) {
        super(itemView);

        context5=itemView.getContext();
        dynamicListener = new DynamicViewCallback() {
            @Override
            public void onViewReady() {
            }

            @Override
            public void onClick(View view) {
                FeedDynamicViewHolder.this.onClick(view);
            }

            @Override
            public void onBind(DynamicViewBean bean) {
                FeedDynamicViewHolder.this.getFirstCoverUrl();

                // getFirstCoverUrl has to run first, or the Motion carries values from an earlier
                // touch.
                Motion motion = new Motion(downX, downY, upX, upY, width, height);
                tracker.handleDynamicViewClick(context5, bean, motion);
            }

            @Override
            public boolean shouldIntercept(View view) {
                // Returning false means this callback never intercepts a view.
                return false;
            }
        }; // Listener end
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
    }

    /**
     * Subclasses copy touch and size values from their tint layout into the inherited fields here.
     */
    public abstract void getFirstCoverUrl();
}
