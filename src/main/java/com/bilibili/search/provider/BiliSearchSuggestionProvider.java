package com.bilibili.search.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The search box's recent queries: SearchRecentSuggestions saves and clears them under AUTHORITY
 * (mode 1, queries only), and the discover page reads them back.
 */
public class BiliSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "tv.danmaku.bili.provider.SearchSuggestion";

    public BiliSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
