package com.bilibili.search.result.bangumi;

import android.support.annotation.Nullable;

/** The answer to following or unfollowing a season from a search result. */
public class SearchPgcFavoriteResult {
    public int status;
    @Nullable
    public String toast;
}
