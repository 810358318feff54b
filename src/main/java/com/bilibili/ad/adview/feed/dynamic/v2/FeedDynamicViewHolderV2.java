/*
 * Adds a ViewEventListener for v2 view beans on top of FeedDynamicViewHolder; subclasses pass it
 * to ViewBeanRenderer. A click on the root bean becomes the holder's own click, and a bean of type
 * MenuView opens the more menu. Any other bean refreshes the motion fields through
 * getFirstCoverUrl and reports the click to the tracker with a Motion. Downloads are allowed only
 * when the bound feed item's ad extra enables the download dialog.
 */
package com.bilibili.ad.adview.feed.dynamic.v2;

import android.support.annotation.NonNull;
import android.view.View;

import app.player.ViewEventListener;

import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.commercial.Motion;

public abstract class FeedDynamicViewHolderV2 extends FeedDynamicViewHolder {

    protected ViewEventListener viewBeanListener;


    public FeedDynamicViewHolderV2(View itemView) {
        super(itemView);

        viewBeanListener = new ViewEventListener() {
            @Override
            public void onClick(@NonNull View view, @NonNull ViewBean viewBean) {
                if (viewBean.isRoot()) {
                    FeedDynamicViewHolderV2.this.onClick(view);
                } else if ("MenuView".equals(viewBean.getType())) {
                    FeedDynamicViewHolderV2.this.showMoreMenu(view, false);
                } else {


                    // This must come before the Motion is built, because the Motion reads the
                    // inherited touch fields.
                    FeedDynamicViewHolderV2.this.getFirstCoverUrl();

                    Motion motion = new Motion(downX, downY, upX, upY, width, height);
                    tracker.handleViewBeanClick(context5, viewBean, motion);
                }
            }

            @Override
            public boolean onLongClick(@NonNull View view, @NonNull ViewBean viewBean) {
                // Long presses on beans are never consumed here.
                return false;
            }

            @Override
            public boolean isDownloadAllowed() {
                // A null anywhere in this chain means downloads are refused.
                if (feedItem != null && feedItem.mFeedAdInfo != null
                        && feedItem.mFeedAdInfo.extra != null) {
                    return feedItem.mFeedAdInfo.extra.enableDownloadDialog;
                }
                return false;
            }
        };
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
    }
}
