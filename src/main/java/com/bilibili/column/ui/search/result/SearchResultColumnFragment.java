package com.bilibili.column.ui.search.result;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ColumnRouter;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.search.ColumnSearchApi;
import com.bilibili.column.api.search.ColumnSearchResult;
import com.bilibili.column.ui.item.ColumnCardHolder;
import com.bilibili.column.ui.item.ColumnCardViewHolder;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnViewHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results' article tab (action://search-result/column, arguments "keyword"): the articles
 * that the search finds, page by page as the list reaches its end; an article with three pictures or
 * more shows them all, another its first; a row opens its article.
 */
public class SearchResultColumnFragment extends BaseFragment {
    /** The search's type for articles (BiliMainSearchResultPage.PageTypes.PAGE_COLUME). */
    private static final int TYPE_COLUMN = 6;

    final ColumnSearchAdapter adapter = new ColumnSearchAdapter();
    private String keyword;
    private int page;
    private int pages = 1;
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyword = getArguments() != null ? getArguments().getString("keyword") : null;
        loadNextPage();
    }

    void loadNextPage() {
        if (loading || keyword == null || page >= pages) {
            return;
        }
        loading = true;
        ColumnSearchApi.search(BiliAccount.getInstance(getContext()).getAccessKey(), page + 1, keyword, TYPE_COLUMN,
                null, null, new ApiCallback<ColumnSearchResult>() {
                    @Override
                    public void onDataSuccess(@Nullable ColumnSearchResult data) {
                        loading = false;
                        page++;
                        if (data == null || data.items == null || data.items.isEmpty()) {
                            pages = page;
                            return;
                        }
                        pages = data.pages;
                        adapter.add(data.items);
                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                    }

                    @Override
                    public boolean isCancel() {
                        return getActivity() == null || isDetached();
                    }
                });
    }

    static class ColumnSearchAdapter extends RecyclerView.Adapter<ColumnViewHolder<Column>> {
        private static final int TYPE_ONE_PICTURE = 1;
        private static final int TYPE_PICTURES = 3;
        final List<Column> items = new ArrayList<>();

        void add(List<Column> page) {
            int start = items.size();
            items.addAll(page);
            notifyItemRangeInserted(start, page.size());
        }

        @Override
        public int getItemViewType(int position) {
            List<String> images = items.get(position).imageUrls;
            return images != null && images.size() >= 3 ? TYPE_PICTURES : TYPE_ONE_PICTURE;
        }

        @Override
        public ColumnViewHolder<Column> onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PICTURES) {
                return new ColumnCardHolder(ColumnItemFactory.createSearchMultiPicture(1, parent)) {
                    @Override
                    public void bindExtra(Column data) {
                    }
                };
            }
            return new ColumnCardViewHolder(ColumnItemFactory.createSearchHeaderPicture(1, parent)) {
                @Override
                public void bindExtra(Column data) {
                }
            };
        }

        @Override
        public void onBindViewHolder(ColumnViewHolder<Column> holder, int position) {
            final Column column = items.get(position);
            holder.bind(column);
            holder.bindExtra(column);
            holder.itemView.setOnClickListener(v -> ColumnRouter.openColumnArticle(v.getContext(), column, 0, 0, "search"));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** Makes the tab's page, its arguments the route's extras. */
    public static final class ColumnSearchRouteHandler implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            SearchResultColumnFragment fragment = new SearchResultColumnFragment();
            fragment.setArguments(request.extras != null ? new Bundle(request.extras) : new Bundle());
            return fragment;
        }
    }
}
