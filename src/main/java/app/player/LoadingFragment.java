/*
 * Base fragment for a swipe-refresh recycler screen: it inflates a fixed layout, looks up its
 * containers and hands them to subclasses through onContentReady. The first time a loading, empty
 * or error state is shown, it adds a LoadingImageView to the main container, and the state methods
 * then switch that one view's visibility and mode. The view is detached in onDestroyView and
 * rebuilt on the next state call. Before onViewCreated there is no main container, so the state
 * methods do nothing.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.danmaku.bili.widget.LoadingImageView;

public abstract class LoadingFragment extends BaseFragment3 {
    private RecyclerView recyclerView;
    private FrameLayout rootContainer;
    private FrameLayout mainContainer;
    private FrameLayout footerContainer;
    private ViewGroup contentParent;
    private TextView emptyText;
    protected LoadingImageView loadingView;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable SwipeRefreshLayout swipeRefreshLayout, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the swipe layout, which may be null, only supplies layout
        // params and the caller adds the view itself.
        return inflater.inflate(R.layout.bili_app_fragment_comment2_swipe_recycler, swipeRefreshLayout, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rootContainer = (FrameLayout) view.findViewById(R.id.root_container);
        // Has to follow the rootContainer lookup because findContentParent walks up from it; run
        // earlier, it returns null.
        contentParent = findContentParent();
        mainContainer = (FrameLayout) view.findViewById(R.id.main_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        footerContainer = (FrameLayout) view.findViewById(R.id.footer_container);
        // Only the RecyclerView is required; the containers may be null and are passed on as
        // found.
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        // Runs last so that subclasses see every field already set.
        onContentReady(rootContainer, recyclerView, footerContainer, savedInstanceState);
    }

    /**
     * Hook called from each onViewCreated; the default does nothing.
     */
    public void onContentReady(FrameLayout rootContainer, RecyclerView recyclerView, FrameLayout footerContainer, @Nullable Bundle savedInstanceState) {
        // override by sub class
    }

    public void attachLoadingView(ViewGroup container) {
        // Keeps one loading view per fragment and only in a FrameLayout; any other container, null
        // included, leaves loadingView null, and the state methods then skip their work.
        if (loadingView == null && container instanceof FrameLayout) {
            loadingView = new LoadingImageView(container.getContext());
            // If the loading view has no child with this id, emptyText stays null and setEmptyText
            // does nothing.
            emptyText = (TextView) loadingView.findViewById(R.id.text);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Converts 72 dp to pixels; density 3.0 gives a 216 px margin, and the cast drops any
            // fraction.
            params.topMargin = (int) (getResources().getDisplayMetrics().density * 72);
            loadingView.setLayoutParams(params);
            // Starts hidden, so attaching alone shows nothing until a state method makes it
            // visible.
            loadingView.setVisibility(View.GONE);
            container.addView(loadingView);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        attachLoadingView(this.getMainContainer());
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.startLoading();
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
    }

    public void showEmpty() {
        showEmptyImage(R.drawable.ic_holder_empty);
    }

    public void showEmptyImage(@DrawableRes int imageRes) {
        attachLoadingView(this.getMainContainer());
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(imageRes);
            loadingView.showEmptyTips();
            // Every empty state resets the tip to the stock no-data string, so custom text must be
            // set after this call.
            setEmptyText(R.string.tips_no_data);
        }
    }

    /** The load failed: the error image and tip, over the content. */
    public void showError() {
        attachLoadingView(this.getMainContainer());
        if (loadingView != null) {
            // Unlike the loading and empty states, this sets VISIBLE without checking isShown
            // first.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError();
        }
    }

    public void setEmptyText(@StringRes int resId) {
        if (emptyText != null) {
            emptyText.setText(resId);
        }
    }

    public void hideEmpty() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public final FrameLayout getRootContainer() {
        return rootContainer;
    }

    public final ViewGroup findContentParent() {
        // Walks up at most three levels from the root container and stops where a parent is not a
        // ViewGroup. It returns the highest ViewGroup reached, or null when rootContainer is null
        // or has no ViewGroup parent.
        ViewGroup target = null;
        if (rootContainer != null && rootContainer.getParent() instanceof ViewGroup) {
            target = (ViewGroup) rootContainer.getParent();
        }
        if (target != null && target.getParent() instanceof ViewGroup) {
            target = (ViewGroup) target.getParent();
        }
        if (target != null && target.getParent() instanceof ViewGroup) {
            target = (ViewGroup) target.getParent();
        }

        return target;
    }

    public final FrameLayout getMainContainer() {
        return mainContainer;
    }

    public final FrameLayout getFooterContainer() {
        return footerContainer;
    }

    @Override
    public void onDestroyView() {
        // Removing it from its parent lets the next state call build a fresh view inside the new
        // view hierarchy.
        if (loadingView != null && loadingView.getParent() instanceof FrameLayout) {
            ((FrameLayout) loadingView.getParent()).removeView(loadingView);
        }
        // Cleared even when it had no FrameLayout parent, so attachLoadingView will create a new
        // one.
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The RecyclerView reference is dropped only when the fragment itself is destroyed, not
        // with its view.
        recyclerView = null;
        super.onDestroy();
    }
}
