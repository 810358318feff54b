package com.bilibili.biligame.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import common.R;

import com.bilibili.biligame.api.BiligameApiService;

/**
 * A game center home tab under a pull-to-refresh: its content (a list, mostly) loads through
 * {@link #setRefreshState} when the tab opens (false) and on a pull (true); load tips cover it
 * until {@link #showContent} or {@link #showError}. The tab's calls are kept by id until it goes.
 */
public abstract class SwipeRefreshFragment extends SafeFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoadTipsView.OnRetryListener {

    /** Whether the tab is on screen (resumed). */
    protected boolean visible;
    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private LoadTipsView tipsView;
    private BiligameApiService apiService;
    private final SparseArray<ApiCall<?>> requests = new SparseArray<>();

    @NonNull
    protected abstract View createContentView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container,
                                              @Nullable Bundle savedInstanceState);

    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
    }

    @NonNull
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container,
                                              @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /** A tab reports its page views. */
    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    /** Whether this tab is the one its page shows. */
    protected boolean isPageSelected() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(isRefreshEnabled());
        contentView = createContentView(inflater, refreshLayout, savedInstanceState);
        refreshLayout.addView(contentView);
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(refreshLayout);
        tipsView = new LoadTipsView(inflater.getContext());
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setOnRetryListener(this);
        frame.addView(tipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    protected void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        onContentViewCreated(contentView, savedInstanceState);
        tipsView.showLoading();
        setRefreshState(false);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        visible = true;
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        visible = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /** Loads the tab: refreshing is true for a pull (or {@link #showRefreshing}), false when it opens. */
    protected void setRefreshState(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onRefresh() {
        setRefreshState(true);
    }

    @Override
    public void onRetry() {
        tipsView.showLoading();
        setRefreshState(false);
    }

    /** Shows the pull indicator and loads the tab again. */
    public void showRefreshing() {
        setRefreshState(true);
    }

    public void showContent() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            tipsView.hide();
        }
    }

    public void showError(@StringRes int message) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            tipsView.showErrorMessage(message);
        }
    }

    @Nullable
    public View getContentView2() {
        return contentView;
    }

    /** Whether the tab's activity is gone or going. */
    public boolean activityDie() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    /** Keeps a call under its id until the tab goes (the call before it under that id is canceled). */
    protected <T extends ApiCall<?>> T enqueueCall(int id, T call) {
        ApiCall<?> old = requests.get(id);
        if (old != null) {
            old.cancel();
        }
        requests.put(id, call);
        return call;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        for (int i = 0; i < requests.size(); i++) {
            requests.valueAt(i).cancel();
        }
        requests.clear();
    }
}
