/*
 * Shows the rank list page in a recycler view and forwards card clicks. onViewCreated builds the
 * presenter, which hands itself back through onResult, then sets up the adapter and calls attach
 * to start loading. Play-all goes through the presenter, which loads the menu and calls
 * playMediaList; a card click opens the menu detail page by URL.
 */
package com.bilibili.music.app.ui.ranklist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import common.R;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.ranklist.RankListBean;
import com.bilibili.music.app.domain.ranklist.RankListSourceImpl;
import com.bilibili.music.app.ui.detail.LoadingDialog;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.List;

/**
 * Display RankList Page
 */

public class RankListFragment extends MusicSwipeRefreshFragment implements RankListContract.RankListView, RankListAdapter.OnRankClickListener{

    private LoadingErrorEmptyView loadingView;
    private RecyclerView recyclerView;
    private RankListAdapter adapter;
    private LoadingDialog loadingDialog;

    private RankListContract.Presenter presenter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The constructor calls onResult, which sets presenter, so this must come before
        // presenter.attach below; the instance is not kept anywhere else.
        new RankListPresenter(this, RankListSourceImpl.getInstance());

        loadingView = getLoadingErrorEmptyView();
        recyclerView = getRecyclerView();
        adapter = new RankListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnRankClickListener(this);

        presenter.attach();
    }

    @Override
    public void onDestroyView() {
        // presenter is null only if onResult never ran.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.music_home_top_list);
    }

    @Override
    protected boolean shouldSupportSwipeRefresh() {
        // Swipe-to-refresh is turned off, so this page has no way to reload.
        return false;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void showLoading() {
        loadingView.showLoading(null);
    }

    @Override
    public void showError() {
        // No retry action is passed to the error view.
        loadingView.showError(null, null);
    }

    @Override
    public void showRankList(List<RankListBean> list) {
        loadingView.hideAnimated();
        adapter.setData(list);
    }

    @Override
    public void playMediaList(List<MediaSource> list) {
        MusicContext.ensureTracker().getRxPlayer().playList(list, -1);
    }

    @Override
    public void showLoadingDialog() {
        // Each call makes a new dialog and overwrites the field, so hideLoadingDialog can dismiss
        // only the latest one.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(getString(R.string.music_struggling_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPlayAll(long menuId) {
        // The event is reported before the presenter starts loading the menu.
        DataStatistics.getInstance().reportEvent("rank_play_all");
        presenter.playAll(menuId);
    }

    @Override
    public void onMenuClick(long menuId) {
        // Opens the menu detail page by URL, with the menu id as a query parameter.
        openUrl("bilibili://music/menu/detail?menuId=" + menuId);
    }

    @Override
    public void onResult(RankListContract.Presenter result) {
        presenter = result;
    }
}
