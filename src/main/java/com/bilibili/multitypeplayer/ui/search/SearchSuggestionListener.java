/*
 * Callbacks fired when a search suggestion is clicked or a query is submitted.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.net.Uri;

public interface SearchSuggestionListener {
    void onSuggestionClicked(String query, Uri data);

    void onQuerySubmitted(String query);
}
