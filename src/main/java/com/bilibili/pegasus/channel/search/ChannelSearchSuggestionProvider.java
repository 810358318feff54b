package com.bilibili.pegasus.channel.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * A channel search's recent queries: SearchSuggestionController saves them under authority()
 * (mode 1, queries only) and its suggestion list reads them back.
 */
public class ChannelSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    private static final String AUTHORITY = "tv.danmaku.bili.provider.ChannelSearchSuggestion";

    public ChannelSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    public static String authority() {
        return AUTHORITY;
    }
}
