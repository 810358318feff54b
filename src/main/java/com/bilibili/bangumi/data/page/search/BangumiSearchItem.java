package com.bilibili.bangumi.data.page.search;

import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

/**
 * A season as the search gives it.
 */
public class BangumiSearchItem {

    /** Whether a season or media type is an anime series (the others are films, series...). */
    public static boolean isBangumi(int type) {
        return BangumiSeasonHelper.isBangumiType(type);
    }
}
