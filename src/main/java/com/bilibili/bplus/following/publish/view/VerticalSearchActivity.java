package com.bilibili.bplus.following.publish.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.FollowingSearchResultFragment;
import app.player.SearchHistoryManager;
import app.player.SearchPreviewFragment;
import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.MaxContentSearchView;

/**
 * The following feed's search (activity://following/vertical_search): the search bar with its
 * suggestions (SearchSuggestionPresenter), the hot and past searches before a query
 * (SearchPreviewFragment), the dynamics found after one.
 */
public class VerticalSearchActivity extends BaseToolbarActivity {
    private SearchSuggestionPresenter suggestionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_vertical_search);
        initToolbar();
        showBackButton();
        MaxContentSearchView searchView = findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.following_search_hint));
        RecyclerView suggestions = findViewById(R.id.suggestion_list);
        suggestionPresenter = new SearchSuggestionPresenter(searchView, suggestions, "", true, this);
        if (getSupportFragmentManager().findFragmentByTag("preview") == null) {
            SearchPreviewFragment preview = SearchPreviewFragment.newInstance(suggestionPresenter, text -> {
                suggestionPresenter.setQueryText(text);
                search(text);
            });
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, preview, "preview").commitNowAllowingStateLoss();
        }
    }

    /** The query being typed: an emptied bar brings back the hot and past searches. */
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            SearchPreviewFragment preview = (SearchPreviewFragment) getSupportFragmentManager().findFragmentByTag("preview");
            showOnly(preview);
            if (preview != null) preview.loadRankData();
        }
    }

    /** SearchSuggestionPresenter's submitted query: kept in the history, then the dynamics found. */
    public void search(String query) {
        SearchHistoryManager.getInstance().add(query);
        FollowingSearchResultFragment result = (FollowingSearchResultFragment) getSupportFragmentManager().findFragmentByTag("result");
        if (result == null) {
            result = FollowingSearchResultFragment.Companion.newInstance(this);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, result, "result").commitNowAllowingStateLoss();
        }
        showOnly(result);
        result.search(query);
    }

    private void showOnly(Fragment shown) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{"preview", "result"}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment != shown) transaction.hide(fragment);
        }
        if (shown != null) transaction.show(shown);
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (!suggestionPresenter.handleBack()) {
            super.onBackPressed();
        }
    }
}
