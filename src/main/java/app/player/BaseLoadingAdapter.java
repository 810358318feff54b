/*
 * Adds a single loading footer to a grouped adapter. Subclasses add their own groups and item
 * views, and the adapter appends one group with the loading view type. That type is routed to a
 * LoadingViewHolder, which is kept so the show and hide methods can switch the footer between
 * loading, no more, error and hidden. Item binding goes only to the subclass's holders.
 */
package app.player;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加载更多的抽象类 实现了加载更多布局的复用
 */

public abstract class BaseLoadingAdapter extends GroupedAdapter {
    public static int TYPE_LOADING = -1000;

    public BaseLoadingAdapter() {
        super();
    }

    @Nullable
    private LoadingViewHolder loadingHolder;

    /**
     * 子类实现此方法然后！
     * builder.addGroup(1, int)
     */
    protected abstract void configureAdapter(GroupBuilder builder);

    @Override
    protected final void buildGroups(final GroupBuilder builder) {
        configureAdapter(builder);
        //单一 Group的BaseLoadingAdapter这种写法完全可以
        builder.addGroup(1, TYPE_LOADING);
    }

    protected abstract void bindItem(CallbackViewHolder holder, int position, View view);

    protected abstract CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public final CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder;
        if (viewType == TYPE_LOADING) {
            loadingHolder = LoadingViewHolder.create(parent, this);
            holder = LoadingViewHolder.create(parent, this);
            loadingHolder = (LoadingViewHolder) holder;
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public final void bindView(CallbackViewHolder holder, int position, View view) {
        if (!(holder instanceof LoadingViewHolder)) {
            bindItem(holder, position, view);
        }
    }


    /**
     * 显示正在加载,并且显示新数据
     */
    @Deprecated
    public void showLoadingAndRefresh() {
        // Sets the state and then calls refresh; the plain methods below change the holder alone.
        showLoading();
        refresh();
    }

    /**
     * 显示正在完成，并且显示新的
     */
    @Deprecated
    public void showNoMoreAndRefresh() {
        showNoMore();
        refresh();
    }

    /**
     * 显示错误信息,并且显示新的
     */
    @Deprecated
    public void showErrorAndRefresh() {
        showError();
        refresh();
    }

    /**
     * 隐藏正在加载的Item
     */
    @Deprecated
    public void hideLoadingAndRefresh() {
        hideLoading();
        refresh();
    }

    /**
     * 显示正在加载的Item
     */
    public void showLoading() {
        // Does nothing until the footer holder has been created, so a state set before then is not
        // applied.
        if (loadingHolder != null)
            loadingHolder.setState(0);
    }

    /**
     * 显示正在完成
     */
    public void showNoMore() {
        if (loadingHolder != null)
            loadingHolder.setState(1);
    }

    /**
     * 显示错误信息
     */
    public void showError() {
        if (loadingHolder != null)
            loadingHolder.setState(2);
    }

    /**
     * 隐藏正在加载的Item
     */
    public void hideLoading() {
        if (loadingHolder != null)
            loadingHolder.setState(3);
    }
}
