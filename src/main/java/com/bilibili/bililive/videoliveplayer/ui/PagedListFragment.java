package com.bilibili.bililive.videoliveplayer.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.R;

import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.norraria.videoliveplayer.net.TotalPageProvider;

/**
 * A live list that loads page by page: loadData asks for page 1 when the list is made, and the next
 * page is asked for (fetchPage) once the list is scrolled to its end while pages are left. Each
 * answer comes back through onLoadSuccess (handed to onDataReceived) or onLoadFailed. Page 1's
 * empty state covers the list; a footer row shows the next page loading, a failed page (a tap asks
 * again) or the list's end (showNoData).
 */
public abstract class PagedListFragment extends LoadingRecyclerFragment {
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_ERROR = 2;
    private static final int FOOTER_NO_MORE = 3;

    /** The list's header row, when the page has one (shouldShowHeader). */
    protected View headerView;
    private int pageIndex = 1;
    private int totalPages = 1;
    private boolean loading;
    private FooterAdapter footerAdapter;

    protected abstract void onDataReceived(@Nullable TotalPageProvider data);

    protected abstract void initArguments();

    protected abstract void initViews();

    protected abstract RecyclerView.Adapter createAdapter();

    /** Asks for page 1 (or shows the first page that the page was handed). */
    protected abstract void loadData(Bundle savedInstanceState);

    protected abstract void fetchPage(int pageNum);

    protected boolean shouldShowHeader() {
        return false;
    }

    protected void setupLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    protected void setupItemDecoration(RecyclerView recyclerView) {
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        initArguments();
        initViews();
        setupLayoutManager(recyclerView);
        setupItemDecoration(recyclerView);
        footerAdapter = new FooterAdapter(createAdapter());
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // the footer takes a whole row
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return footerAdapter.isFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        recyclerView.setAdapter(footerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        loadData(savedInstanceState);
    }

    private void loadNextPage() {
        if (!loading && hasMorePages() && footerAdapter.state != FOOTER_ERROR) {
            startLoading();
            pageIndex++;
            fetchPage(pageIndex);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /** A request goes out: page 1 shows the loading state over the list, a later page the footer. */
    public void startLoading() {
        loading = true;
        if (pageIndex == 1) {
            showLoading();
        } else {
            footerAdapter.setState(FOOTER_LOADING);
        }
    }

    public void onLoadSuccess(@Nullable TotalPageProvider data) {
        loading = false;
        hideLoading();
        footerAdapter.setState(FOOTER_NONE);
        onDataReceived(data);
    }

    /** Page 1 shows the error state; a later page the footer, whose tap asks for it again. */
    public void onLoadFailed() {
        loading = false;
        if (pageIndex == 1) {
            hideLoading();
            showError();
        } else {
            footerAdapter.setState(FOOTER_ERROR);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean hasMorePages() {
        return pageIndex < totalPages;
    }

    /** Page 1 had nothing: the given picture over the list, with the empty tips when asked. */
    public void showEmptyState(@DrawableRes int imageRes, boolean showTips) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
            loadingView.setImageResource(imageRes);
            if (showTips) {
                loadingView.showEmptyTips();
            } else {
                loadingView.hideEmptyTips();
            }
        }
    }

    public void hideEmptyState() {
        hideLoading();
    }

    /** The list's end: the footer says there is no more. */
    public void showNoData() {
        footerAdapter.setState(FOOTER_NO_MORE);
    }

    /** Whether the page's activity is gone (its answers are then dropped). */
    public boolean activityDie() {
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }

    /** The page's adapter with the footer row after its items. */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_FOOTER = -1000;
        private final RecyclerView.Adapter inner;
        int state = FOOTER_NONE;

        FooterAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        void setState(int state) {
            if (this.state != state) {
                this.state = state;
                notifyDataSetChanged();
            }
        }

        boolean isFooter(int position) {
            return state != FOOTER_NONE && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (state == FOOTER_NONE ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? Long.MIN_VALUE : inner.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.item_spacing) * 2;
            footer.setPadding(0, padding, 0, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == FOOTER_ERROR && !loading) {
                        startLoading();
                        fetchPage(pageIndex);
                    }
                }
            });
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isFooter(position)) {
                ((TextView) holder.itemView).setText(state == FOOTER_LOADING ? R.string.footer_loading
                        : state == FOOTER_ERROR ? R.string.footer_error : R.string.footer_no_more);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
