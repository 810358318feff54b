/*
 * Describes the navigation target for SearchResultFragment and carries its keyword and result page
 * position. The two values reach the fragment's fields from a Bundle or from Uri query parameters
 * through bind, and saveInstance writes the same keys so that restoreInstance can reuse the Bundle
 * form of bind. No login is required.
 */
package com.bilibili.music.app.ui.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class SearchResultPager implements Pager<SearchResultFragment> {

    /**
     * These keys are shared by the route Bundle, the Uri query and the saved instance state.
     */
    public static final String KEYWORD = "keyword";
    public static final String RESULT_PAGE_POSITION = "resultPagePosition";

    public String keyword;
    public int resultPagePosition;

    public SearchResultPager(
            String keyword,
            int resultPagePosition) {
        this.keyword = keyword;
        this.resultPagePosition = resultPagePosition;
    }

    /**
     * Used by restoreInstance, which needs only bind and no field values.
     */
    public SearchResultPager() {
    }

    @Override
    public String getName() {
        return SearchResultFragment.class.getName();
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putString(KEYWORD, keyword);
        args.putInt(RESULT_PAGE_POSITION, resultPagePosition);
        return args;
    }

    public static void saveInstance(@NonNull SearchResultFragment f, @NonNull Bundle outState) {
        outState.putString(KEYWORD, f.keyword);
        outState.putInt(RESULT_PAGE_POSITION, f.pagePosition);
    }

    public static void restoreInstance(@NonNull SearchResultFragment f, @NonNull Bundle savedInstanceState) {
        new SearchResultPager().bind(f, savedInstanceState);
    }

    @Override
    public void bind(@NonNull SearchResultFragment f, @NonNull Bundle args) {
        // A missing key yields a null keyword and a position of 0.
        f.keyword = args.getString(KEYWORD);
        f.pagePosition = args.getInt(RESULT_PAGE_POSITION);
    }

    @Override
    public void bind(@NonNull SearchResultFragment f, @NonNull Uri data) {
        String value;
        value = data.getQueryParameter(KEYWORD);
        // An absent parameter leaves the field unchanged. A non-numeric position such as "abc"
        // makes Integer.valueOf throw NumberFormatException.
        if (value != null)
            f.keyword = value;
        value = data.getQueryParameter(RESULT_PAGE_POSITION);
        if (value != null)
            f.pagePosition = Integer.valueOf(value);
    }
}
