/*
 * Base screen for a pull-to-refresh, two-column staggered list that pages in more items as the
 * user scrolls. Subclasses assign recyclerView and loadingView, then call initRefreshLayout and
 * initRecyclerView. After that, swiping down runs onRefresh, nearing the end of the list calls
 * loadMore, and the PaintingListView callbacks switch loadingView between loading, empty and error
 * states. The count from getItemCount drives both the endless-scroll check and whether an error
 * replaces the list.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;

import android.support.v4.content.ContextCompat;

public abstract class BaseRefreshActivity extends BaseActivity2 implements
        SwipeRefreshLayout.OnRefreshListener, PaintingListView {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LoadingImageView loadingView;
    private EndlessScrollListener2 scrollListener;

    @CallSuper
    protected void initRefreshLayout() {
        // The activity layout must hold a SwipeRefreshLayout with this id; without it the next
        // line throws NullPointerException.
        refreshLayout = (SwipeRefreshLayout) findViewById(R2.IdRes2.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(
                ThemeUtils.getThemeColor(this, R2.ColorRes2.theme_color_secondary)
        );
    }

    @CallSuper
    protected void initRecyclerView() {
        // recyclerView is not assigned in this class, so a subclass must set it before calling
        // this method.
        final StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // The endless listener asks this class for the item count and calls loadMore; it is kept
        // in a field so onRefresh can reset it.
        scrollListener = new EndlessScrollListener2(layoutManager) {
            @Override
            public void onLoadMore() {
                BaseRefreshActivity.this.loadMore();
            }

            @Override
            public int getTotalItemCount() {
                return BaseRefreshActivity.this.getItemCount();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // idle: re-apply the decorations once scrolling has stopped
                if (newState == 0) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        });

        // The decoration receives 10dp converted to pixels, the value 2 and this activity as its
        // context.
        recyclerView.addItemDecoration(
                new PaintingItemDecoration(DensityUtils2.dpToPx(this, 10.0F), 2, this));
    }

    protected abstract int getItemCount();

    protected abstract void loadMore();

    protected abstract void retry();

    @Override
    public void showContent() {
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
                DensityUtils3.getColor(this, R2.ColorRes2.gray),
                200,
                200
        );
    }

    @Override
    public void showError() {
        refreshLayout.setRefreshing(false);
        // With an adapter and at least one item, the loaded list stays on screen and only the
        // spinner stops; the full error view appears only when nothing has loaded yet.
        if (recyclerView.getAdapter() != null && getItemCount() > 0) return;
        String tips = getString(R2.StringRes2.try_again);
        // Only the last four characters of the try-again text become the clickable RetrySpan; for
        // a 10-character string that is characters 6 to 9.
        loadingView.showErrorText(R2.StringRes2.try_again,
                DensityUtils3.getColor(this, R2.ColorRes2.gray),
                ClickableSpanUtil.makeClickableSpan(tips,
                        tips.length() - 4, tips.length(), new RetrySpan()));
    }

    @Override
    @CallSuper
    public void onRefresh() {
        // Resetting the endless listener lets paging start over for the refreshed list;
        // initRecyclerView must have run first, since scrollListener is null until then.
        scrollListener.reset();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Clickable part of the error text that re-runs the subclass's retry.
     */
    private class RetrySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            retry();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super leaves out ClickableSpan's default underline, so
            // only this color is applied.
            ds.setColor(ContextCompat.getColor(getApplicationContext(), R2.ColorRes2.blue_theme));
        }
    }

    @Override
    public boolean isViewAlive() {
        return isFinishing();
    }
}
