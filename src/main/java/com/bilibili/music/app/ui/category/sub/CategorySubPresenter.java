/*
 * Pages a category's song list from a repository into a view, holding the merged list, the current
 * page and the server's total. load restarts at page 1, while loadMore moves to the next page only
 * when fewer songs are held than the total and no request is in flight. Both go through fetchPage
 * to requestPage. Each ApiCall that is returned is kept so detach can cancel it, and a detach flag
 * lets late callbacks skip the view, which detach sets to null.
 */
package com.bilibili.music.app.ui.category.sub;

import app.player.ApiCall;
import app.player.CategorySubRepository;

import com.bilibili.music.app.domain.ResultCallback;
import com.bilibili.music.app.domain.category.sub.CategorySubResp;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

public class CategorySubPresenter implements CategorySubContract.Presenter {

    private CategorySubContract.View view;
    private CategorySubRepository repository;
    private boolean loading;
    private boolean loadingMore;
    private int page = 1;
    private int pageSize = 20;
    private int totalCount;
    private List<SongDetail> songs = new ArrayList<>();

    /**
     * Every call started by requestPage; detach cancels the live ones and then empties the list.
     */
    private List<ApiCall> requests = new ArrayList<ApiCall>();

    /**
     * Set to 1 by detach and to 0 by attach; isDetached reads it so callbacks that arrive late
     * leave the view alone.
     */
    private int detachState = 0;

    public CategorySubPresenter(CategorySubContract.View view, CategorySubRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void attach() {
        // Clearing the flag here lets a presenter that was detached be attached again.
        detachState = 0;
        view.showEmpty();
    }

    @Override
    public void detach() {
        detachState = 1; // cancel success callback

        //release the request.
        for(ApiCall request : requests) {
            if(request != null && !request.isCanceled()) {
                request.cancel();
            }
        }
        requests.clear();

        loading = false;
        view = null;
    }

    /**
     * Before the first success totalCount is 0, so this is false and loadMore does nothing.
     */
    public boolean hasMore() {
        return songs.size() < totalCount;
    }

    @Override
    public void load(int categoryId, int sortType, int order) {
        page = 1;
        loadingMore = false;
        fetchPage(categoryId, sortType, order);
    }

    @Override
    public void loadMore(int categoryId, int sortType, int order) {
        if (hasMore() && !loading) {
            loadingMore = true;
            fetchPage(categoryId, sortType, order);
        }
    }

    /**
     * Skipped while a request is in flight; in more mode the page is bumped first, so page 1
     * becomes 2 on the first loadMore.
     */
    private void fetchPage(int categoryId, int sortType, int order) {
        if (!loading) {
            if (loadingMore) {
                ++page;
            }
            requestPage(categoryId, sortType, order, page, pageSize);
        }
    }

    private boolean isDetached() {
        return detachState == 1;
    }

    public void requestPage(int categoryId, int sortType, int order, int page, int imgPerPage) {
        this.page = page;
        // Set before the call so load and loadMore ignore further calls until a callback clears
        // it.
        loading = true;
        ApiCall apiCall = repository.loadCategorySub(categoryId, sortType, order, page, imgPerPage, new ResultCallback<CategorySubResp>() {
            @Override
            public void onSuccess(CategorySubResp o) {
                loading = false;
                if (!isDetached()) {
                    if (o == null || o.list == null || o.list.size() == 0) {
                        // An empty first page clears the list and calls showLoading; an empty
                        // later page only stops refreshing.
                        if (!loadingMore) {
                            songs.clear();
                            view.showLoading();
                        }
                        view.stopRefreshing();
                    } else {
                        totalCount = o.total;
                        // A later page appends; page 1 takes the response list itself as the held
                        // list, so after two pages of 20 a reload drops those 40.
                        if (CategorySubPresenter.this.page > 1) {
                            songs.addAll(o.list);
                        } else {
                            songs = o.list;
                            view.hideState();
                        }
                        view.stopRefreshing();
                        view.showSongs(songs);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                loading = false;
                // A failed page in more mode steps the counter back so the next loadMore asks for
                // the same page again; the list and the view are left unchanged.
                if (loadingMore) {
                    --CategorySubPresenter.this.page;
                } else if (!isDetached()) {
                    songs.clear();
                    view.stopRefreshing();
                    view.showError();
                }
            }
        });
        // Added only after the call returns, so detach can cancel it.
        requests.add(apiCall);
    }
}
