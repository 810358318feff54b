/*
 * Builds a full-size FrameLayout that holds the recycler layout and a LoadingImageView, then
 * passes the RecyclerView it finds to subclasses through onRecyclerViewCreated. onViewCreated is
 * final, so subclasses hook in only through that callback. It throws if the layout has no view
 * with the recycler id. The show and hide methods move the loading view between its spinner, tips
 * and empty states, and do nothing while the view is null.
 */
package tv.danmaku.bili.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.LoadingImageView;

@Deprecated
public abstract class RecyclerFragment extends EventBusFragment {
    private RecyclerView recyclerView;
    protected LoadingImageView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(R.id.frame);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating with frameLayout as root attaches the recycler layout as its child, so
        // onViewCreated can find the recycler by id.
        inflater.inflate(R.layout.bili_app_layout_recyclerview, frameLayout);
        loadingView = LoadingImageView.create(frameLayout);
        return frameLayout;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (recyclerView == null) {
            // Throws a named exception here instead of letting a bare null error appear later in a
            // subclass.
            throw new NullPointerException("RecyclerView not found");
        }
        onRecyclerViewCreated(recyclerView, savedInstanceState);
    }

    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // do nothing
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showNoData() {
        if (loadingView != null) {
            // Visibility is set only when the view is not shown; isShown is also false when an
            // ancestor is hidden.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Unlike showEmpty, this keeps whatever image the view currently has.
            loadingView.showTips();
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The empty icon is set before showEmptyTips, so the empty state always uses
            // ic_load_empty.
            loadingView.setImageResource(R.drawable.ic_load_empty);
            loadingView.showEmptyTips();
        }
    }
}
