/*
 * A SwipeRefreshFragment whose content is the recycler layout. After the view is created it finds
 * the RecyclerView, adds a centered LoadingImageView to the recycler's parent when that parent is
 * a FrameLayout, then calls onRecyclerViewCreated. createContentView and onViewCreated are both
 * final. The loading and empty methods act on that image view and do nothing if none was attached.
 * The recycler reference is cleared in onDestroy, so getRecyclerView can return null afterward.
 */
package tv.danmaku.bili.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

@Deprecated
public abstract class SwipeRecyclerFragment extends SwipeRefreshFragment {
    private RecyclerView recyclerView;
    protected LoadingImageView loadingView;

    @Override
    public final View createContentView(LayoutInflater inflater,
                                        @Nullable SwipeRefreshLayout parent,
                                        @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the view comes back without a parent and SwipeRefreshFragment
        // adds it to the layout.
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, parent, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        // The loading view is attached before the subclass callback, so loadingView is already set
        // when onRecyclerViewCreated runs.
        attachLoadingView((ViewGroup) recyclerView.getParent());
        onRecyclerViewCreated(recyclerView, savedInstanceState);
    }

    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // do nothing
    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        recyclerView = null;
        super.onDestroy();
    }

    public void attachLoadingView(ViewGroup container) {
        // Only a FrameLayout parent gets a loading view; for any other container loadingView stays
        // as it was.
        if (container instanceof FrameLayout) {
            // Each call creates and adds a new view and overwrites loadingView, so calling it
            // twice leaves the older view in the container.
            loadingView = new LoadingImageView(container.getContext());
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Wrap-content size with center gravity places the view in the middle of the
            // recycler's container.
            lp.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(lp);
            loadingView.setVisibility(View.GONE);
            container.addView(loadingView);
        }
    }

    public void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Keeps the current image; showEmpty(int) also sets the icon before the empty tips.
            loadingView.showTips();
        }
    }

    public void showEmptyWithDefaultIcon(){
        // Same as showEmpty(int) with the default empty icon.
        showEmpty(R.drawable.ic_load_empty);

    }

    public void showEmpty(@DrawableRes int iconResId) {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(iconResId);
            loadingView.showEmptyTips();
        }
    }
}
