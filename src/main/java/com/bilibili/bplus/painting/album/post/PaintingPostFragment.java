/*
 * Lists paintings fetched by PictureAlbumLoader.loadMyAlbumPaintings in a pull-to-refresh recycler
 * and pages in more items as the list is scrolled to its end. A refresh requests the first page
 * with an empty token and replaces the adapter's items, while a load-more sends the token saved
 * from the last response and appends. Both share the isLoading flag, so only one request runs at a
 * time. Both callbacks derive from PostPageCallback, which clears the flag and stores the next
 * offset and token before the subclass updates the list.
 */
package com.bilibili.bplus.painting.album.post;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.AppResources3;
import com.bilibili.lib.ui.LegacyRecyclerFragment;
import app.player.OnLoadMoreScrollListener;
import app.player.PaintingReporter;
import app.player.PictureAlbumLoader;

import com.bilibili.bplus.painting.album.api.model.AlbumPageResponse;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;

public class PaintingPostFragment extends LegacyRecyclerFragment {

    PostListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Offset from the last response. It is 0 before the first response and whenever no pages
     * remain, and loadMore does nothing while it is 0.
     */
    private int nextOffset = 0;
    private String nextOffsetToken = "";
    private boolean isLoading = false;

    @Override
    public void onViewCreated(RecyclerView contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        setupRecyclerView(contentView);
        // Starts the refresh indicator and issues the first-page request right away, without
        // waiting for a pull gesture.
        setRefreshStart();
        onRefresh();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setImageResource(AppResources3.drawable.img_holder_loading_style1);
        }
        PaintingReporter.reportEvent("mine_create_ywh");
    }

    private void setupRecyclerView(RecyclerView contentView) {
        recyclerView = contentView;
        adapter = new PostListAdapter(this);

        contentView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentView.setAdapter(adapter);
        contentView.addOnScrollListener(new OnLoadMoreScrollListener() {
            @Override
            protected void onReachEnd() {
                loadMore();
            }
        });
    }

    private void loadMore() {
        // Skips while any request is in flight or when the last response gave offset 0. For
        // example, a first page that returned offset 0 makes scrolling to the end do nothing.
        if (isLoading || nextOffset == 0) {
            return;
        }

        isLoading = true;
        // Pull-to-refresh stays off until LoadMoreCallback turns it back on in onSuccess or
        // onError.
        getSwipeRefreshLayout().setEnabled(false);
        PictureAlbumLoader.loadMyAlbumPaintings(nextOffsetToken, 10, new LoadMoreCallback(this));
    }

    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        PictureAlbumLoader.loadMyAlbumPaintings("", 10, new RefreshCallback(this));
    }

    static class RefreshCallback extends PostPageCallback {
        final PaintingPostFragment fragment;

        RefreshCallback(PaintingPostFragment fragment) {
            // A static class has no implicit enclosing fragment, so the qualified super call binds
            // the inner PostPageCallback to the given fragment as its enclosing instance.
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(@Nullable AlbumPageResponse response) {
            super.onSuccess(response);
            fragment.setRefreshCompleted();
            // A null response or an empty list clears the adapter and shows the empty-list tip.
            // Otherwise the received list replaces the current items.
            if (response == null || response.list.size() == 0) {
                fragment.adapter.setItems(new ArrayList());
                fragment.showEmptyTips(AppResources3.drawable.ic_empty_list_not_found);
            } else {
                fragment.adapter.setItems(response.list);
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            fragment.setRefreshCompleted();
        }
    }

    static class LoadMoreCallback extends PostPageCallback {
        final PaintingPostFragment fragment;

        LoadMoreCallback(PaintingPostFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(@Nullable AlbumPageResponse response) {
            super.onSuccess(response);
            fragment.getSwipeRefreshLayout().setEnabled(true);
            if (response != null) {
                fragment.adapter.addItems(response.list);
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            fragment.getSwipeRefreshLayout().setEnabled(true);
        }
    }

    abstract class PostPageCallback extends ApiCallback<AlbumPageResponse> {
        @Override
        @CallSuper
        public void onSuccess(@Nullable AlbumPageResponse response) {
            // Cleared first, so a later refresh or load-more is not blocked by this finished
            // request.
            isLoading = false;
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            PaintingPostFragment.this.hideErrorTips();
            if (response != null) {
                nextOffset = response.offset;
                nextOffsetToken = response.offsetToken;
            } else {
                nextOffset = 0;
                nextOffsetToken = "";
            }

            // A zero offset means there are no further pages to load
            if (nextOffset == 0) {
                adapter.onHide();
            } else {
                adapter.onShow();
            }
        }

        @Override
        @CallSuper
        public void onError(Throwable t) {
            isLoading = false;
            // On failure of either request, the list is hidden with INVISIBLE and the loading view
            // shows the error tip instead. The saved offset and token keep their previous values.
            if (mLoadingView != null) {
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setTipsText(AppResources3.string.tips_load_error);
                mLoadingView.setImageResource(AppResources3.drawable.img_holder_error_style1);
            }
        }

        @Override
        public boolean isCanceled() {
            // Treats the call as canceled once the fragment has no activity or its activity is
            // finishing, the states in which the view updates above would act on a screen that is
            // going away.
            return getActivity() == null || getActivity().isFinishing();
        }
    }
}
