/*
 * Handles a suggestion the user picks and a query the user submits in the column search
 * suggestions UI. Each path records the query in the recent-suggestions store, calls resetSearch,
 * then hands navigation to dismissAndRun as a Runnable. Submitted text is tried against an av
 * pattern and then a cv pattern, and a positive id opens a video or article directly. Any other
 * text opens the search screen.
 */
package com.bilibili.column.ui.search;

import android.content.Context;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.BaseSearchSuggestionsFragment;
import app.player.ColumnRouter;
import app.player.ColumnResources;

import com.bilibili.column.helper.RegexIntParser;

import tv.danmaku.android.log.BLog;

public class ColumnSearchFragment extends BaseSearchSuggestionsFragment {

    /**
     * Returns null when no fragment holds the tag from tagFor. Throws ClassCastException if a
     * fragment of another type holds it.
     */
    public static ColumnSearchFragment find(FragmentActivity activity) {
        return (ColumnSearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tagFor(activity));
    }

    @Override
    public void onSuggestionUriSelected(String query, final Uri uri) {
        // Returns early while a dismissal is already in progress, so no second navigation Runnable
        // is queued.
        if (isDismissInProgress()) {
            return;
        }
        // A null query still navigates; only the history write is skipped.
        if (query != null) {
            saveQuery(query);
        }
        resetSearch();
        dismissAndRun(new Runnable() {
            @Override
            public void run() {
                ColumnRouter.openUriResolver(getActivity(), uri);
            }
        });

    }

    @Override
    public void onQuerySubmitted(final String query) {
        // Null, empty or whitespace-only queries do nothing: nothing is saved, reset or opened.
        if (query != null && TextUtils.getTrimmedLength(query) != 0) {
            saveQuery(query);
            resetSearch();
            // The pattern is anchored and case-sensitive, so "av170001" matches with 170001 in its
            // digit group, while "AV170001" or "av12x" does not.
            int avId = new RegexIntParser("^(?:av)(\\d+)$", 2).matchFirstGroupAsInt(query, 0);
            if (avId > 0) {
                openAv(getActivity(), avId);
            } else {
                // Tried only when the av check gave no positive id.
                int cvId = new RegexIntParser("^(?:cv)(\\d+)$", 2).matchFirstGroupAsInt(query, 0);
                if (cvId > 0) {
                    openCv(getActivity(), cvId);
                } else {
                    dismissAndRun(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            // The Runnable runs later, so the activity may be gone or finishing by
                            // then; either case skips navigation.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            Context applicationContext = activity.getApplicationContext();
                            ColumnRouter.openSearch(activity, query);
                            // A plain number of more than five digits is also opened as a video id.
                            if (TextUtils.isDigitsOnly(query) && query.length() > 5) {
                                // A digit string above Integer.MAX_VALUE, such as "9999999999",
                                // throws here and is only logged, so only the search screen opens.
                                try {
                                    int id = Integer.parseInt(query);
                                    if (id > 0) {
                                        ColumnRouter.openVideo(applicationContext, id, 0x501);
                                    }
                                } catch (NumberFormatException e) {
                                    BLog.e("SearchSuggestionsFragment", "ignored");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The context is fixed when this is called, unlike the fallback path, which reads getActivity
     * inside the Runnable.
     */
    protected void openAv(final Context context, final int id) {
        dismissAndRun(new Runnable() {
            @Override
            public void run() {
                ColumnRouter.openVideo(context, id, 0x501);
            }
        });
    }

    protected void openCv(final Context context, final int id) {
        dismissAndRun(new Runnable() {
            @Override
            public void run() {
                ColumnRouter.openArticleById(context, id, 0, 0, "15");
            }
        });
    }

    /**
     * Mode 1 (DATABASE_MODE_QUERIES) stores only the query line, which matches the null second
     * line. Nothing is saved while the fragment is detached.
     */
    public void saveQuery(String query) {
        if (getActivity() != null) {
            SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(getActivity(),
                    "tv.danmaku.bili.provider.BiliSearchSuggestionProvider", 1);
            searchRecentSuggestions.saveRecentQuery(query, null);
        }
    }

    @Override
    protected CharSequence getQueryHint() {
        return getString(ColumnResources.StringRes2.column_search_hint);
    }
}
