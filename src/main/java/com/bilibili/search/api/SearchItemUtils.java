/*
 * Helpers that ignore the rank item and return no status icon (0) and an empty name type.
 */
package com.bilibili.search.api;

import android.support.annotation.DrawableRes;

public abstract class SearchItemUtils {

    @DrawableRes
    public static int defaultStatusIcon(SearchRankItem it) {
        return 0;
    }

    public static String defaultNameType(SearchRankItem it) {
        return "";
    }
}
