package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks its callback for the next page when the list is scrolled to its last item, unless a page
 * is loading or there is none left; with downOnly, only while scrolling towards the end. A preload
 * callback is asked, the same way, for the page before when the list is scrolled up to its first item.
 */
public class LoadMoreScrollListener3 extends RecyclerView.OnScrollListener {
    public interface LoadMoreCallback {
        void loadMore();

        boolean hasMore();

        boolean isLoading();
    }

    public interface PreloadCallback {
        boolean canPreload();

        void preload();

        boolean isPreloading();
    }

    private final boolean downOnly;
    @Nullable
    private final LoadMoreCallback callback;
    @Nullable
    private PreloadCallback preloadCallback;

    public LoadMoreScrollListener3(boolean downOnly, @Nullable LoadMoreCallback callback) {
        this.downOnly = downOnly;
        this.callback = callback;
    }

    public LoadMoreScrollListener3(boolean downOnly, @Nullable LoadMoreCallback callback, @Nullable PreloadCallback preloadCallback) {
        this(downOnly, callback);
        this.preloadCallback = preloadCallback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (preloadCallback != null && dy < 0 && lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findFirstVisibleItemPosition() == 0
                && !preloadCallback.isPreloading() && preloadCallback.canPreload()) {
            preloadCallback.preload();
        }
        if (callback == null || (downOnly && dy <= 0 && dx <= 0)) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        if (manager != null && last >= 0 && last >= manager.getItemCount() - 1
                && !callback.isLoading() && callback.hasMore()) {
            callback.loadMore();
        }
    }
}
