/*
 * Shows a screen that hosts one recommendation fragment under a toolbar with a back button and no
 * title. The fragment variant is chosen by login state when the activity is created. onCreate sets
 * the layout, prepares the toolbar, attaches the fragment and reports one page-view trace. onStart
 * clears the title each time the screen becomes visible. onResume refreshes the fragment whenever
 * the user is logged in, including when the user comes back after logging in elsewhere.
 */
package com.bilibili.bplus.following.home.ui.nologin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import java.util.Objects;

import app.player.AppResources8;

import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;

public class FollowingRecommendActivity extends BaseToolbarActivity {

    /**
     * Assigned only in loadRecommendFragment during onCreate; onResume dereferences it, which
     * relies on onCreate always running before onResume.
     */
    private NoLoginFollowingFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources8.layout.activity_following_recommend);
        // Toolbar setup has to come before onStart, because hideActionBar there throws when
        // getSupportActionBar returns null.
        initViews();
        loadRecommendFragment();
        // Runs on every onCreate, so an activity recreated by the system (for example after
        // rotation) reports the page again.
        reportPageTrace();
    }

    private void reportPageTrace() {
        FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_hot_page").setJumpFrom("33").setLoginStatus(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user gets no refresh on resume; the fragment keeps whatever it showed.
        if (BiliAccount.getInstance(this).isLoggedIn()) {
            recommendFragment.onRefresh();
        }
    }

    private void initViews() {
        ensureToolbar();
        showBackButton();
    }

    private void loadRecommendFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Both branches replace whatever sits in the same container, so a fragment restored after
        // recreation is swapped out rather than stacked under the new one.
        if(BiliAccount.getInstance(this).isLoggedIn()){
            recommendFragment = NoLoginFollowingFragment.createFragment(false);
            supportFragmentManager.beginTransaction()
                    .replace(AppResources8.id.activity_recommend_fragment, recommendFragment)
                    .commit();
        } else {
            recommendFragment = NoLoginFollowingFragment.newInstance();
            supportFragmentManager.beginTransaction()
                    .replace(AppResources8.id.activity_recommend_fragment, recommendFragment)
                    .commit();
        }
    }

    private void hideActionBar(){
        final ActionBar actionBar = getSupportActionBar();
        // Fails fast with a NullPointerException instead of silently skipping the title change.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
