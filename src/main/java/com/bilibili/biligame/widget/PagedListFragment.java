package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.CallbackViewHolder;
import app.player.EndlessScrollListener;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.LoadingViewHolder;

import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.call.SimpleBiliGameApiCallback;
import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.biligame.web.JavaScriptParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A game center list that loads page by page into its {@link BaseListAdapter}: page 1 when it
 * loads or refreshes, the next page when the list scrolls to its end (a pageable list only; the
 * others load one page). A subclass gives the adapter and sends the request of a page, handing its
 * answer to one of the callbacks here, which put the page into the adapter and end the load:
 * content, an empty list or an error (no network apart).
 */
public abstract class PagedListFragment extends RefreshFragment implements ItemAdapter2.ItemListener {
    private static final int PAGE_SIZE = 20;

    private BaseListAdapter adapter;
    private BiligameApiService apiService;
    private final SparseArray<ApiCall<?>> requests = new SparseArray<>();
    @Nullable
    private IndexCallback loadCallback;
    @Nullable
    private ApiCall<?> pageRequest;
    /** The next page to load, or 0 once the last page is in. */
    private int nextPage = 1;
    /** A later page is on its way (the scroll listener asks again while the end shows). */
    private boolean loadingMore;

    protected abstract BaseListAdapter createAdapter();

    /**
     * Sends the request of a page; fromStart is true for page 1 of a load or refresh (the callers
     * skip their cache then).
     */
    protected abstract ApiCall<?> createRequest(int page, int pageSize, boolean fromStart);

    /** Whether the list has more than one page. */
    protected boolean isPageable() {
        return false;
    }

    /** Whether this list is the tab that the message center shows (the center sets it). */
    protected boolean pageSelected;

    /** Whether the list is the shown tab of the message center; only such a list reports its views. */
    protected boolean isInNoticeActivity() {
        return false;
    }

    /** Whether the page reports its views: in the message center, while its tab shows. */
    @Override
    protected boolean isReportEnabled() {
        return isInNoticeActivity();
    }

    public void setPageSelected(boolean selected) {
        pageSelected = selected;
    }

    /** Whether a pull refreshes the list. */
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected View createRefreshContent(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container,
                                        Bundle savedInstanceState) {
        return createRecyclerView(inflater, container, savedInstanceState);
    }

    @NonNull
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container,
                                              @Nullable Bundle savedInstanceState) {
        return new RecyclerView(inflater.getContext());
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((SwipeRefreshLayout) contentView).setEnabled(isRefreshEnabled());
        onContentViewCreated(((SwipeRefreshLayout) contentView).getChildAt(0), savedInstanceState);
    }

    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        adapter = createAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /** The footer, when a page failed, loads that page again on a tap. */
    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof LoadingViewHolder) {
            holder.itemView.setOnClickListener(v -> loadNextPage());
        }
    }

    /** The pull-to-refresh layout around the list; null before the view is made. */
    @Nullable
    public SwipeRefreshLayout getRefreshLayout() {
        return (SwipeRefreshLayout) contentView;
    }

    /** The list; null before the view is made. */
    @Nullable
    public RecyclerView getRecyclerView() {
        return contentView == null ? null : (RecyclerView) ((SwipeRefreshLayout) contentView).getChildAt(0);
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    /** Keeps a call under its id until the fragment goes (the call before it under that id is canceled). */
    protected <T extends ApiCall<?>> T wrapRequest(int id, T call) {
        ApiCall<?> old = requests.get(id);
        if (old != null) {
            old.cancel();
        }
        requests.put(id, call);
        return call;
    }

    @Override
    public void loadData(@NonNull IndexCallback callback) {
        loadCallback = callback;
        loadingMore = false;
        if (pageRequest != null) {
            pageRequest.cancel();
        }
        nextPage = 1;
        pageRequest = createRequest(1, PAGE_SIZE, true);
    }

    /** Loads the list again from its first page. */
    public void resetList() {
        onRefresh();
    }

    private void loadNextPage() {
        if (isPageable() && nextPage > 1 && loadCallback == null && !loadingMore && adapter != null) {
            loadingMore = true;
            adapter.showLoading();
            pageRequest = createRequest(nextPage, PAGE_SIZE, false);
        }
    }

    void onPageLoaded(int page, int pageSize, @Nullable List list, boolean isCache, boolean hasMore) {
        if (adapter == null) {
            return;
        }
        adapter.setPage(page, list, page == 1);
        if (isCache) {
            return;
        }
        loadingMore = false;
        nextPage = isPageable() && hasMore && list != null && list.size() >= pageSize ? page + 1 : 0;
        if (nextPage == 0) {
            adapter.showNoMore();
        }
        if (page == 1) {
            boolean empty = ListUtils.isListEmpty(list);
            endLoad(empty ? 2 : 0);
            if (empty) {
                showEmpty();
            }
        }
    }

    void onPageFailed(int page, Throwable t) {
        loadingMore = false;
        if (page == 1) {
            endLoad(ListUtils.isNoNetworkException(t) ? 4 : 1);
        } else if (adapter != null) {
            adapter.showError();
        }
    }

    private void endLoad(int state) {
        IndexCallback callback = loadCallback;
        loadCallback = null;
        if (callback != null) {
            callback.onIndexChanged(state);
        }
    }

    /** Shows the empty list's picture in place of the default one. */
    public void showEmpty() {
    }

    /** Hands the app's notices that {@link #shouldNotify} accepts to {@link #onNotifyList}. */
    protected void handleNotify(@Nullable ArrayList<JavaScriptParams.NotifyInfo> notifyInfos) {
        if (notifyInfos == null) {
            return;
        }
        ArrayList<JavaScriptParams.NotifyInfo> accepted = new ArrayList<>();
        for (JavaScriptParams.NotifyInfo info : notifyInfos) {
            if (info != null && shouldNotify(info)) {
                accepted.add(info);
            }
        }
        if (!accepted.isEmpty()) {
            onNotifyList(accepted);
        }
    }

    public boolean shouldNotify(@NonNull JavaScriptParams.NotifyInfo notifyInfo) {
        return false;
    }

    /** A notice that the list doesn't apply row by row reloads it. */
    protected void onNotifyList(@NonNull ArrayList<JavaScriptParams.NotifyInfo> notifyInfos) {
        resetList();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (pageRequest != null) {
            pageRequest.cancel();
        }
        for (int i = 0; i < requests.size(); i++) {
            requests.valueAt(i).cancel();
        }
        requests.clear();
    }

    /** Puts the list of a page's answer into the fragment (held weakly, so a late answer keeps no page alive). */
    public abstract static class BaseSimpleApiCallback extends SimpleBiliGameApiCallback {
        private final WeakReference<PagedListFragment> fragmentRef;
        private final int page;
        private final int pageSize;

        protected BaseSimpleApiCallback(PagedListFragment fragment, int page, int pageSize) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.page = page;
            this.pageSize = pageSize;
        }

        protected abstract List getList(Object result);

        /** Whether pages follow this one; a short page ends the list anyway. */
        protected boolean hasMore(Object result) {
            return true;
        }

        @Override
        public void onDataReceived(Object data, boolean isCache) {
            PagedListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onPageLoaded(page, pageSize, getList(data), isCache, hasMore(data));
            }
        }

        @Override
        public void onErrorReceived(Throwable t, boolean isCache) {
            PagedListFragment fragment = fragmentRef.get();
            if (fragment != null && !isCache) {
                fragment.onPageFailed(page, t);
            }
        }
    }

    /** An answer that is a {@link BiligamePage}. */
    public static class PageCallback extends BaseSimpleApiCallback {
        public PageCallback(PagedListFragment fragment, int page, int pageSize) {
            super(fragment, page, pageSize);
        }

        @Override
        protected List getList(Object result) {
            return ((BiligamePage<?>) result).list;
        }
    }

    /** An answer that is the whole list. */
    public static class PlainListCallback extends BaseSimpleApiCallback {
        public PlainListCallback(PagedListFragment fragment) {
            this(fragment, 1, PAGE_SIZE);
        }

        public PlainListCallback(PagedListFragment fragment, int page, int pageSize) {
            super(fragment, page, pageSize);
        }

        @Override
        protected List getList(Object result) {
            return (List) result;
        }
    }

    /** A {@link BiligamePage} whose total count tells whether pages follow. */
    public static class PageCountApiCallback extends PageCallback {
        public PageCountApiCallback(PagedListFragment fragment, int page, boolean fromStart) {
            super(fragment, page, PAGE_SIZE);
        }

        @Override
        protected boolean hasMore(Object result) {
            BiligamePage<?> page = (BiligamePage<?>) result;
            return page.pageNumber * page.pageSize < page.totalCount;
        }
    }
}
