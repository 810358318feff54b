/*
 * Search screen for media inside one playlist. createSearchIntent puts the keyword under
 * USER_QUERY and nests the playlist id in a Bundle extra. initViews reads that id back into
 * mediaId. createSearchPanel hands mediaId to the suggestion fragment, and handleIntent hands it
 * to the result fragment. A new result fragment is swapped in only when the query text changes.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.AppResources11;

/**
 * 播放列表搜索
 */
public class MusicSearchActivity extends BaseSearchActivity {

    /**
     * Stays 0 when the intent carries no "playlist_id" bundle.
     */
    private long mediaId;
    protected String searchQuery;

    /**
     * 搜索媒体资源
     *
     * @param keyword 关键词
     * @param playlistId 媒体库id
     */
    public static Intent createSearchIntent(String keyword, long playlistId, Context context){
        Intent sint = new Intent(context, MusicSearchActivity.class);
        sint.setAction(Intent.ACTION_SEARCH);
        // Reuses the running instance instead of stacking a new one when it is already at the top
        // of its task.
        sint.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sint.putExtra(SearchManager.USER_QUERY, keyword);
        Bundle args = new Bundle();
        // The id is stored under "media_id" inside an extra keyed "playlist_id", and initViews
        // reads the same two keys.
        args.putLong("media_id",playlistId);
        sint.putExtra("playlist_id",args);
        return sint;
    }

    @Override
    protected void initViews() {
        searchBar.setHint(AppResources11.StringRes2.music_play_list_search_hint);
        Bundle args = getIntent().getBundleExtra("playlist_id");
        if (args!= null) {
            mediaId = args.getLong("media_id");
        }
    }

    @Override
    protected SearchBaseFragment createSearchPanel() {
        // Reuses an existing suggestion fragment when find returns one. This depends on initViews
        // having set mediaId first, otherwise 0 is passed.
        MusicSearchSuggestionFragment fragment = MusicSearchSuggestionFragment.find(this);
        if (fragment == null){
            fragment = new MusicSearchSuggestionFragment();
        }
        fragment.setPlaylistId(mediaId);
        return fragment;
    }

    @Override
    protected void initState() {
    }

    @Override
    protected boolean handleIntent(Intent intent) {
        boolean hasNewIntent = false;
        String previous = searchQuery;

        if (Intent.ACTION_SEARCH.equals(intent.getAction())){
            // SearchManager.QUERY wins, and USER_QUERY is the fallback that createSearchIntent
            // fills. For any other action the previous query stays.
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            if (searchQuery == null) {
                searchQuery = intent.getStringExtra(SearchManager.USER_QUERY);
            }
        }

        searchBar.setText(searchQuery);
        // TextUtils.equals treats two nulls as equal. If the previous query was "rock" and the new
        // one is "rock", or both are null, no transaction runs and false is returned.
        if (!TextUtils.equals(previous, searchQuery)){
            getSupportFragmentManager().beginTransaction()
                .replace(AppResources11.IdRes2.content, PlaylistSearchResultFragment.newInstance(mediaId,searchQuery), "MusicSearchResultFragment")
                .commit();
            hasNewIntent = true;
        }
        return hasNewIntent;
    }

    @Override
    protected String getSearchKeyword() {
        return searchQuery;
    }

}
