/*
 * Shows the media of one playlist that match a keyword and pages in more results as the list is
 * scrolled. newInstance packs the playlist id and keyword into arguments, onCreate unpacks them,
 * and onViewCreated hands them to a PlaylistSearchViewModel and starts the first load. The view
 * model then pushes results through two LiveData streams: a detail bean whose media list goes to
 * the adapter, and an integer state that drives the loading, empty and error view. The scroll
 * listener calls back into loadMore, hasMore and isLoading, all delegated to the view model.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources11;
import app.player.LoadMoreScrollListener3;
import app.player.NetworkMonitor;
import app.player.PlaylistAdapter;

import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;

public class PlaylistSearchResultFragment extends Fragment implements LoadMoreScrollListener3.LoadMoreCallback {
    private RecyclerView resultList;
    private PlaylistAdapter adapter;
    private PlaylistSearchViewModel viewModel;
    private LoadingErrorEmptyView tipsView;
    private String keyword;
    private long playlistId;

    public static PlaylistSearchResultFragment newInstance(long playlistId, String query) {
        PlaylistSearchResultFragment fragment = new PlaylistSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("playlist_id", playlistId);
        bundle.putString("keyword", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, keyword stays null and playlistId stays 0, and both are passed to the
        // view model as they are.
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
            playlistId = getArguments().getLong("playlist_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View resultView = inflater.inflate(AppResources11.Layout.music_fragment_playlist_search_result, container, false);
        resultList = (RecyclerView) resultView.findViewById(AppResources11.Id.rv);
        tipsView = (LoadingErrorEmptyView) resultView.findViewById(AppResources11.Id.tips_view);

        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener gets this fragment as its LoadMoreCallback, so paging is driven by the
        // three delegating methods at the end of the class.
        resultList.addOnScrollListener(new LoadMoreScrollListener3(true, this));
        adapter = new PlaylistAdapter(getActivity());
        adapter.setMoreVisible(false);
        adapter.setSourceType(2);
        resultList.setAdapter(adapter);
        return resultView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so it outlives a recreated view, but refresh
        // still runs again each time the view is created.
        viewModel = ViewModelProviders.of(this).get(PlaylistSearchViewModel.class);
        viewModel.setSearchParams(playlistId, keyword);
        viewModel.refresh();
        // Observers are attached after refresh; LiveData hands an observer the latest value once
        // it becomes active, so a result posted before this line is not lost.
        viewModel.getDetailLiveData().observe(this, (detailBean) -> this.showPlaylistMedias(detailBean));
        viewModel.getStateLiveData().observe(this, (state) -> this.showLoadState((int) state));
        // The loading tip stays visible until a state of 0 hides it.
        tipsView.setVisibility(View.VISIBLE);
        tipsView.showLoading(AppResources11.StringRes2.music_play_list_search_loading);
    }

    private void retrySearch() {
        viewModel.refresh();
    }

    private void showPlaylistMedias(PlaylistDetailBean detailBean) {
        // A bean without medias leaves the current list untouched rather than clearing it.
        if (detailBean.getMedias() != null) {
            adapter.setMedias(detailBean.getMedias(), true);
            adapter.notifyDataSetChanged();
        }
    }

    // 0: loaded, 2: empty result, 3: load failed
    private void showLoadState(int state) {
        // Any other state, such as 1, leaves the tips view as it is. For example, state 3 while
        // offline shows the network error message, and its retry calls refresh again.
        switch (state) {
            case 0:
                tipsView.setVisibility(View.GONE);
                break;
            case 3:
                tipsView.setVisibility(View.VISIBLE);
                // The connectivity check only picks the message; both retry actions run the same
                // search again.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    tipsView.showError(AppResources11.StringRes2.music_play_list_load_network_error, () -> retrySearch());
                } else {
                    tipsView.showError(AppResources11.StringRes2.music_play_list_load_error, () -> retrySearch());
                }
                return;
            case 2:
                tipsView.setVisibility(View.VISIBLE);
                tipsView.showEmpty(AppResources11.StringRes2.music_play_list_serach_load_empty);
                return;
        }
    }

    @Override
    public void loadMore() {
        viewModel.loadMore();
    }

    @Override
    public boolean hasMore() {
        return viewModel.hasMoreItems();
    }

    @Override
    public boolean isLoading() {
        return viewModel.isLoading();
    }
}
