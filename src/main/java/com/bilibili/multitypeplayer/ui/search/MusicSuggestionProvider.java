package com.bilibili.multitypeplayer.ui.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The playlist search's recent queries: MusicSearchSuggestionFragment saves them under AUTHORITY
 * (mode 1, queries only) and SearchBaseFragment lists them under the query box.
 */
public class MusicSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "tv.danmaku.bili.provider.MusicSearchSuggestion";

    public MusicSuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
