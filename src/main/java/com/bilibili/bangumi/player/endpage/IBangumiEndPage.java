/*
 * Defines the contract between EndPageBangumiAdapter and its end-page views. The adapter calls one
 * of two show variants, the extras variant for full-screen vertical, and controls visibility. The
 * views report menu actions, recommended season clicks and dismissal back through three listener
 * interfaces.
 */
package com.bilibili.bangumi.player.endpage;

import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public interface IBangumiEndPage {
    void showWithExtras(String title, String cover, String seasonId, String desc, String play, String danmu, String fav, @Nullable BangumiRelatedRecommend data);

    void show(String title, String cover, String seasonId, boolean hasNext, boolean nextIsAvaliable, @Nullable BangumiRelatedRecommend data);

    void setVisible(boolean isVisible);

    /**
     * The adapter compares this value with the target mode to decide whether to build a new page.
     */
    PlayerScreenMode getScreenMode();

    View getView();

    void setOnMenuClickListener(OnMenuClickListener listener);

    void setOnBangumiClickListener(OnBangumiClickListener listener);

    void setOnDismissListener(OnDismissListener listener);

    interface OnMenuClickListener {
        enum Type {
            FOLLOW,
            REPLAY,
            SHARE,
            BANGUMI,
            BACK,
            PLAY_NEXT,
            VERTICAL_SHARE,
        }

        void onClick(IBangumiEndPage endPage, Type type, String extra);
    }

    interface OnDismissListener {
        void onDismiss(IBangumiEndPage endPage, boolean userDismiss);
    }

    interface OnBangumiClickListener {
        void onClick(IBangumiEndPage endPage, BangumiRecommendSeason season, int position);
    }

}
