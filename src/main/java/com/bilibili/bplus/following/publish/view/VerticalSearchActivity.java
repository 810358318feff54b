package com.bilibili.bplus.following.publish.view;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.FollowingSearchResultFragment;

import tv.danmaku.bili.R;

/**
 * The following feed's search (activity://following/vertical_search): SearchSuggestionPresenter's page.
 */
public class VerticalSearchActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }

    /** SearchSuggestionPresenter's submitted query: the results page shows the dynamics found. */
    public void search(String query) {
        FollowingSearchResultFragment result = (FollowingSearchResultFragment) getSupportFragmentManager().findFragmentByTag("result");
        if (result == null) {
            result = FollowingSearchResultFragment.Companion.newInstance(this);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, result, "result").commitNowAllowingStateLoss();
        }
        result.search(query);
    }
}
