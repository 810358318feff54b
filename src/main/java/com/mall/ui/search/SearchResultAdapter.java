package com.mall.ui.search;

import android.app.Activity;

/**
 * The old search's suggestions for the typed word, listed as its history is.
 */
public class SearchResultAdapter extends SearchSugAdapter {

    public SearchResultAdapter(Activity activity, int page) {
        super(activity, page);
    }
}
