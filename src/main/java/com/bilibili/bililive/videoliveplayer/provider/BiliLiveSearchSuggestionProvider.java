package com.bilibili.bililive.videoliveplayer.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The live search's recent queries: the live search panel (SearchFragment) saves them under
 * AUTHORITY (queries only) and its suggestion list reads them back.
 */
public class BiliLiveSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "tv.danmaku.bili.provider.LiveSearchSuggestion";

    public BiliLiveSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
