/*
 * A swipe-refresh recycler fragment that shows loading, no-data and load-failed states through a
 * text-and-spinner view, loadingView2, instead of the inherited image view. Load failed makes that
 * view clickable and calls the abstract onRetry. startLoading and stopLoading hide the image view
 * and drive the SwipeRefreshLayout's refreshing indicator instead.
 */
package tv.danmaku.bili.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.bili.R;

@Deprecated
public abstract class StatefulRecyclerFragment extends SwipeRecyclerFragment {

    protected View loadingView2;

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);
        // The fragment view is passed as parent only for layout params; attachToRoot is false, so
        // inflating does not add the view.
        loadingView2 = LayoutInflater.from(getContext())
                .inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        loadingView2.setVisibility(View.GONE);

        // The image view attached by the superclass is hidden, leaving state display to
        // loadingView2.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        // Visibility changes only when the view is currently shown.
        if (loadingView2 != null && loadingView2.isShown()) {
            loadingView2.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView2 != null) {
            // Clears any retry listener left by showLoadFailed, so taps do nothing while loading.
            loadingView2.setOnClickListener(null);
            loadingView2.setVisibility(View.VISIBLE);
            loadingView2.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView2.findViewById(R.id.text1)).setText(R.string.loading);
        }
    }

    public void showNoData() {
        if (loadingView2 != null) {
            loadingView2.setOnClickListener(null);
            loadingView2.setVisibility(View.VISIBLE);
            // The spinner is hidden because no-data is a final state; only the text is shown.
            loadingView2.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView2.findViewById(R.id.text1)).setText(R.string.br_no_data_tips);
        }
    }

    public void showLoadFailed() {
        if (loadingView2 != null) {
            // A tap in the failed state calls onRetry; showLoading and showNoData remove this
            // listener again.
            loadingView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
            loadingView2.setVisibility(View.VISIBLE);
            loadingView2.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView2.findViewById(R.id.text1)).setText(R.string.br_load_failed_with_click);
        }
    }

    @Override
    public void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (getSwipeRefreshLayout() != null) {
            // The pull indicator stands in for the centered loading image while a load is running.
            getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void stopLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    public abstract void onRetry();
}
