/*
 * Search suggestion screen for a music playlist. It records each non-null submitted or clicked
 * query in the recent-suggestions provider, hides the keyboard and closes itself. Only a submitted
 * query opens MusicSearchActivity, and only once close runs its callback; the intent carries the
 * playlist id given to setPlaylistId. The isClosing checks keep a second tap during closing from
 * saving or navigating twice.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;

import app.player.AppResources11;

import com.bilibili.multitypeplayer.ui.playlistdetail.MultiTypeListDetailActivity;

public class MusicSearchSuggestionFragment extends SearchBaseFragment {
    private long playlistId;

    /**
     * Looks the fragment up by its tag; returns null when no fragment with that tag is attached.
     */
    public static MusicSearchSuggestionFragment find(FragmentActivity activity) {
        return (MusicSearchSuggestionFragment) activity.getSupportFragmentManager().findFragmentByTag("MusicSearchSuggestionFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When hosted inside the playlist detail screen the fragment is not standalone; other
        // hosts keep the base class setting.
        if (activity instanceof MultiTypeListDetailActivity) {
            this.setStandalone(false);
        }
    }

    @Override
    protected CharSequence getSearchHint() {
        return this.getString(AppResources11.StringRes2.music_play_list_search_hint);
    }

    @Override
    public void onSuggestionClicked(final String query, Uri data) {
        if (!isClosing()) {
            if (query != null) {
                this.saveRecentQuery3(query);
            }
            hideKeyboard();
            close(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onQuerySubmitted(final String query) {
        if (!isClosing()) {
            if (query != null) {
                this.saveRecentQuery3(query);
            }
            hideKeyboard();
            close(new Runnable() {
                @Override
                public void run() {
                    // The activity is read again inside the callback because the fragment may be
                    // detached by the time close finishes.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intent intent = MusicSearchActivity.createSearchIntent(query, playlistId, activity);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 保存最近搜索
     */
    public void saveRecentQuery3(String query) {
        if (getActivity() != null) {
            // Mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, which stores only
            // the query line, so no second line is passed.
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(getActivity(),
                            MusicSuggestionProvider.AUTHORITY, 1);
            suggestions.saveRecentQuery(query, null);
        }
    }

    /**
     * Must be called before a query is submitted; otherwise 0 is sent to the search screen.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }
}
