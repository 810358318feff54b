/*
 * Base list fragment that asks subclasses for the next page once the list is scrolled to its final
 * adapter item. It also drives one status view through loading, empty and load-failed states.
 * Subclasses supply loadMore, isLoadMoreEnabled and hasMore, and the scroll listener checks the
 * last two before calling the first. The status view exists only after onViewCreated, and each
 * show or hide method does nothing while it is still null.
 */
package app.player;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseListFragment extends LegacyRecyclerFragment {
    protected View loadingView;

    @Override
    public void onViewCreated(RecyclerView containerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(containerView, savedInstanceState);
        // Inflated with attachToRoot false, so getView() only supplies layout parameters and this
        // class never adds the view to a parent.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        containerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int last;
            int count = recyclerView.getChildCount();
            // An empty list has no last child to test, so nothing loads until at least one row is
            // laid out.
            if (count > 0 && isLoadMoreEnabled() && hasMore()) {
                last = count - 1;
                View lastChild = recyclerView.getChildAt(last);
                RecyclerView.Adapter adp = recyclerView.getAdapter();
                int holder = recyclerView.getChildAdapterPosition(lastChild);
                // Compares the adapter position of the last attached child with the final index.
                // With 20 items, loadMore runs once the child at position 19 is on screen, and
                // again on every further scroll event while that stays true and both checks pass.
                if (holder == adp.getItemCount() - 1) {
                    loadMore();
                }
            }
        }
    }

    protected abstract void loadMore();

    protected abstract boolean isLoadMoreEnabled();;

    protected abstract boolean hasMore();

    public void hideLoading4() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading4() {
        if (loadingView != null) {
            // Clears a retry listener left by showLoadFailed, so a tap during loading starts no
            // extra request.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            ((TextView) (loadingView.findViewById(R.id.text1)))
                    .setText(R.string.pay_loading);
        }
    }

    public void showNoData() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) (loadingView.findViewById(R.id.text1)))
                    .setText(R.string.pay_no_data_tips);
        }
    }

    public void showLoadFailed() {
        if (loadingView != null) {
            loadingView.setOnClickListener(v -> loadMore());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) (loadingView.findViewById(R.id.text1)))
                    .setText(R.string.pay_load_failed_with_click);
        }
    }
}
