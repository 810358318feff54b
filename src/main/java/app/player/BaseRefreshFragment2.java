/*
 * Fragment counterpart of the refreshing two-column painting list: it pages through items with an
 * endless-scroll listener, shows loading, empty and error states through loadingView, and reacts
 * to pull-to-refresh. The refresh layout comes from SwipeRefreshFragment.onViewCreated, so
 * subclasses assign recyclerView and loadingView and call initRecyclerView after that super call.
 * Unlike the activity version, showing content and changing the refresh-enabled state also stop a
 * running refresh spinner.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;

import android.support.v4.content.ContextCompat;

public abstract class BaseRefreshFragment2 extends SwipeRefreshFragment
        implements PaintingListView {

    protected RecyclerView recyclerView;
    protected LoadingImageView loadingView;
    /**
     * Protected so subclasses can reach the paging listener; null until initRecyclerView runs.
     */
    protected EndlessScrollListener2 scrollListener;

    protected void initRecyclerView() {
        final StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // Calls back into loadMore when scrolling nears the end, using getItemCount as the total.
        scrollListener = new EndlessScrollListener2(layoutManager) {
            @Override
            public void onLoadMore() {
                BaseRefreshFragment2.this.loadMore();
            }

            @Override
            public int getTotalItemCount() {
                return BaseRefreshFragment2.this.getItemCount();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // idle: re-apply the decorations once scrolling has stopped
                if (newState == 0) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        };
        recyclerView.addOnScrollListener(listener);
        // getContext() feeds both the dp conversion and the decoration, so this must run while the
        // fragment is attached.
        recyclerView.addItemDecoration(
                new PaintingItemDecoration(DensityUtils2.dpToPx(getContext(), 10.0F), 2, getContext()));
    }

    protected abstract int getItemCount();

    protected abstract void loadMore();

    protected abstract void retry();

    @Override
    public void showContent() {
        // refreshLayout is null-checked here because it is only set in onViewCreated.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loadingView.hideContent();
    }

    @Override
    public void showLoading() {
        loadingView.hideContent();
        loadingView.hideTip();
    }

    @Override
    public void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmpty() {
        loadingView.showSizedImageUrl(
                ImageUrls2.badge5,
                R2.StringRes2.tips_load_empty,
                DensityUtils3.getColor(getContext(), R2.ColorRes2.gray),
                200,
                200
        );
    }

    @Override
    public void showError() {
        refreshLayout.setRefreshing(false);
        // Already loaded items stay visible on error; the retry view appears only when the adapter
        // is missing or empty.
        if (recyclerView.getAdapter() != null && getItemCount() > 0) return;
        String tips = getString(R2.StringRes2.try_again);
        loadingView.showErrorText(R2.StringRes2.try_again,
                DensityUtils3.getColor(getContext(), R2.ColorRes2.gray),
                ClickableSpanUtil.makeClickableSpan(tips,
                        tips.length() - 4, tips.length(), new RetrySpan()));
    }

    @Override
    @CallSuper
    public void onRefresh() {
        // Restarts endless paging on refresh; subclasses overriding this must call super.
        scrollListener.reset();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // The spinner is stopped first so that a disabled layout is not left showing it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setEnabled(enabled);
    }

    private class RetrySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            retry();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Same retry link as the activity version but drawn in the primary theme color,
            // without the default underline.
            ds.setColor(ContextCompat.getColor(getApplicationContext(), R2.ColorRes2.theme_color_primary));
        }
    }

    @Override
    public boolean isViewAlive() {
        return (getActivity() == null || getActivity().isFinishing());
    }
}
