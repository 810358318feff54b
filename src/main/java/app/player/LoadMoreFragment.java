/*
 * Base fragment for lists that load further pages when scrolled to the end. Once the view is
 * created, it inflates a footer loading view without attaching it and installs a scroll listener.
 * Subclasses supply onLoadMore, plus the hasCursor and canLoadMore checks that gate it.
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

public abstract class LoadMoreFragment extends LegacyRecyclerFragment {

	protected View loadingView;

	@Override
	public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(recyclerView, savedInstanceState);

		// The footer is inflated against the list's parent for layout params but not attached. The
		// footer helpers do nothing until this runs.
		loadingView = LayoutInflater.from(getContext()).inflate(AppRes.LayoutIds.bili_app_layout_loading_view, (ViewGroup) recyclerView.getParent(), false);
		recyclerView.addOnScrollListener(new ScrollLoadMoreListener());
	}

	public void hideFooterLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showFooterLoading() {
		if (loadingView != null) {
			// Removes any click handler set earlier before the footer shows its loading state.
			loadingView.setOnClickListener(null);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.findViewById(AppRes.ViewIds.loading).setVisibility(View.VISIBLE);
			((TextView) loadingView.findViewById(AppRes.ViewIds.text1)).setText(AppRes.StringIds.loading);
		}
	}

	protected abstract void onLoadMore();

	protected abstract boolean canLoadMore();

	protected abstract boolean hasCursor();

	class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			int childCount = recyclerView.getChildCount();
			// Checked on every scroll callback, so onLoadMore fires again on each scroll while the
			// last row stays visible, unless canLoadMore or hasCursor turns false.
			if (childCount > 0 && hasCursor() && canLoadMore()) {
				View lastItemView = recyclerView.getChildAt(childCount - 1);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Triggers only when the last attached child is the adapter's final item.
				if (recyclerView.getChildAdapterPosition(lastItemView) == adapter.getItemCount() - 1) {
					LoadMoreFragment.this.onLoadMore();
				}
			}
		}
	}

}
