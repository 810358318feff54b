/*
 * Base fragment that hosts subclass content inside a swipe-to-refresh layout and attaches a
 * placeholder controller for loading, empty and error states. The final onCreateView calls the
 * subclass's createView. Unless a refresh layout was bound during createView, it wraps the result
 * in a default one. It then wires pull-to-refresh to onRefresh and prepares the placeholder
 * controller with default view factories and onErrorRetry as the click handler. The show and hide
 * helpers do nothing until those controllers exist. onPause resets the refresh indicator, and
 * onDestroyView drops every controller and factory, so each new view rebuilds them.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

/*
* 支持自定义错误页面和空页面
*/
public abstract class BaseRefreshFragment extends BaseFragment {
    /**
     * Created by bindRefreshLayout; it stays null if createView returns null, and the refresh
     * helpers then do nothing.
     */
    private SwipeRefreshController refreshHelper;
    private PlaceHolderController placeHolder;
    /**
     * setupPlaceHolder uses factories set before the view is created and replaces a null one with
     * the default factory. onDestroyView clears both, so custom factories must be set again for
     * each view, for example inside createView.
     */
    private PlaceHolderViewFactory errorPlaceHolderFactory;
    private PlaceHolderViewFactory emptyPlaceHolderFactory;

    /**
     * Mirrors the last value passed to setUserVisibleCompat.
     */
    private boolean userVisible;

    /**
     * 设置placeHolder控制器
     */
    public void setPlaceHolder(PlaceHolderController placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * 设置refresh控件
     */
    public void bindRefreshLayout(@NonNull SwipeRefreshLayout refreshLayout) {
        // A null argument leaves any previously bound controller in place.
        if (refreshLayout != null) {
            refreshHelper = new SwipeRefreshController(refreshLayout);
        }
    }

    /**
     * 错误类型的占位view工厂，用来设置view的布局和绑定显示
     */
    public PlaceHolderViewFactory getErrorPlaceHolderFactory() {
        return errorPlaceHolderFactory;
    }

    /**
     * 设置错误的占位view工厂，用来设置view的布局和绑定显示
     */
    public void setErrorPlaceHolderFactory(PlaceHolderViewFactory errorPlaceHolderFactory) {
        this.errorPlaceHolderFactory = errorPlaceHolderFactory;
    }

    /**
     * 空页面类型的占位view工厂，用来设置view的布局和绑定显示
     */
    public PlaceHolderViewFactory getEmptyPlaceHolderFactory() {
        return emptyPlaceHolderFactory;
    }

    /**
     * 设置空页面的占位view工厂，用来设置view的布局和绑定显示
     */
    public void setEmptyPlaceHolderFactory(PlaceHolderViewFactory emptyPlaceHolderFactory) {
        this.emptyPlaceHolderFactory = emptyPlaceHolderFactory;
    }


    public SwipeRefreshLayout getRefreshLayout() {
        return refreshHelper != null ? refreshHelper.getRefreshLayout() : null;
    }

    public PlaceHolderController getPlaceHolder() {
        return placeHolder;
    }

    public void showRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.startRefresh();
        }
    }

    public void hideRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.stopRefresh();
        }
    }

    public void showLoadingPlaceHolder() {
        if (getPlaceHolder() != null) {
            getPlaceHolder().showLoading();
        }
    }

    public void showPlaceHolder(@DrawableRes int imageId, @StringRes int textId) {
        if (getPlaceHolder() != null) {
            getPlaceHolder().showPlaceHolder(imageId, textId);
        }
    }

    /**
     * activity已销毁或fragment已detach时返回true
     */
    public boolean isGone() {
        return activityDie() || isDetached();
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Subclasses may call bindRefreshLayout or setPlaceHolder inside createView, and the
        // checks below read what they set. A null content view skips all setup, so the fragment
        // has no view.
        View contentView = createView(inflater, savedInstanceState);

        View result = null;

        if (contentView != null) {
            // If createView already bound a refresh layout, contentView is returned as is.
            // Otherwise a new full-size refresh layout around contentView becomes the root.
            if (getRefreshLayout() == null) {
                //需要创建默认的refresh
                result = createRefreshLayout(getContext());
                ((ViewGroup) result).addView(contentView);
                bindRefreshLayout((SwipeRefreshLayout) result);
            } else {
                result = contentView;
            }
            // Runs for both branches, so a layout bound by the subclass also gets full-size params
            // when it has none, plus the onRefresh listener.
            setupRefreshLayout();

            // A fresh controller uses the refresh layout as its parent and the content view as the
            // view it stands in for.
            if (getPlaceHolder() == null) {
                setPlaceHolder(new PlaceHolderController(getContext()));
                setupPlaceHolder(getRefreshLayout(), contentView);
            } else {
                // A controller supplied by the subclass keeps its own parent. Its content view is
                // filled with its first child only when it has none; passing null below leaves an
                // existing content view untouched.
                PlaceHolderController placeHolderController = getPlaceHolder();
                //如果没有设置contentView，那么使用第一个子view
                View placeHolderContentView = placeHolderController.getContentView() != null ? null : placeHolderController
                        .getFirstChildView();
                setupPlaceHolder(null, placeHolderContentView);
            }

        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHelper != null) {
            refreshHelper.reset();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so the next onCreateView finds no refresh layout or placeholder
        // and builds new ones.
        refreshHelper = null;
        placeHolder = null;
        emptyPlaceHolderFactory = null;
        errorPlaceHolderFactory = null;
        super.onDestroyView();
    }

    @CallSuper
    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * 重试按钮响应
     */
    protected void onErrorRetry(View v) {}

    protected void onRefresh() {}

    /**
     * The default wrapper fills its parent and uses the theme's secondary color for the spinner.
     * Overrides must still return a layout that can hold the content view as a child, because
     * onCreateView adds it there.
     */
    protected SwipeRefreshLayout createRefreshLayout(Context ctx) {
        SwipeRefreshLayout result = new SwipeRefreshLayout(ctx);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        result.setLayoutParams(layoutParams);
        result.setColorSchemeResources(R.color.theme_color_secondary);

        return result;
    }

    private void setupRefreshLayout() {
        SwipeRefreshLayout refreshLayout = getRefreshLayout();
        if (refreshLayout.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            refreshLayout.setLayoutParams(layoutParams);
        }
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void setupPlaceHolder(ViewGroup placeHolderParent, View placeHolderContent) {
        PlaceHolderController placeHolderController = getPlaceHolder();
        if (placeHolderParent != null) {
            placeHolderController.setParent(placeHolderParent);
        }
        if (placeHolderContent != null) {
            placeHolderController.setContentView(placeHolderContent);
        }
        // A listener the caller already set is kept; only an empty slot gets onErrorRetry.
        if (placeHolderController.getErrorViewClickListener() == null) {
            placeHolderController.setErrorViewClickListener(this::onErrorRetry);
        }

        if (getEmptyPlaceHolderFactory() == null) {
            setEmptyPlaceHolderFactory(new DefaultPlaceHolderViewFactory());
        }
        placeHolderController.setEmptyPlaceHolderViewFactory(getEmptyPlaceHolderFactory());
        if (getErrorPlaceHolderFactory() == null) {
            setErrorPlaceHolderFactory(new DefaultPlaceHolderViewFactory());
        }
        placeHolderController.setErrorPlaceHolderViewFactory(getErrorPlaceHolderFactory());
    }

    /**
     * Smooth-scrolls only when the list is near the top and otherwise jumps. The threshold is the
     * number of attached children, but at least 20. With 8 children and the first attached one at
     * adapter position 15, 15 <= 20 gives a smooth scroll; at position 300 it jumps straight to 0.
     * An empty list also jumps.
     */
    public static void scrollToTop(RecyclerView rv) {
        if (rv != null) {
            int count = rv.getChildCount();
            if (count > 0) {
                int pos = rv.getChildAdapterPosition(rv.getChildAt(0));
                int size = Math.max(count, 20);
                if (pos <= size) {
                    rv.smoothScrollToPosition(0);
                } else {
                    rv.scrollToPosition(0);
                }
            } else {
                rv.scrollToPosition(0);
            }
        }
    }

    /**
     * Returns the fragment's content. Returning null makes onCreateView return null without
     * creating the refresh or placeholder controllers.
     */
    protected abstract View createView(LayoutInflater inflater, @Nullable Bundle savedInstanceState);
}
