/*
 * Static binding hooks that both end pages route showWithExtras through; each overload has an
 * empty body, so a call leaves the page unchanged.
 */
package com.bilibili.bangumi.player.endpage;

import android.support.annotation.Nullable;

import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;

public abstract class EndPageUtils {
    public static void bindPage(IBangumiEndPage page, String title, String cover, String bangumiId, String coin, String year, String score, @Nullable String vv, BangumiRelatedRecommend recommend) {
    }

    public static void bindPage(IBangumiEndPage page, String title, String cover, String bangumiId, boolean isPaid, @Nullable boolean isAllFinish, BangumiRelatedRecommend recommend) {
    }
}
