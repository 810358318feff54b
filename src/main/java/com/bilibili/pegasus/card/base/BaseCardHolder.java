package com.bilibili.pegasus.card.base;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bilibili.bilifeed.card.CardViewHolder;
import com.bilibili.pegasus.api.model.BasicIndexItem;

/**
 * The holder of a feed card. The feed hands it the card's action helper (clicks, menus, dislike,
 * reports) and its fragment; binding an item stores it and calls bindData().
 */
public abstract class BaseCardHolder<T extends BasicIndexItem> extends CardViewHolder<T> {
    @Nullable
    private CardActionHelper actionHelper;
    @Nullable
    private Fragment fragment;

    public BaseCardHolder(View itemView) {
        super(itemView);
    }

    /** The bound item (the data of CardViewHolder). */
    public T getItem() {
        return getData();
    }

    @Nullable
    public CardActionHelper getActionHelper() {
        return actionHelper;
    }

    public void setActionHelper(@Nullable CardActionHelper actionHelper) {
        this.actionHelper = actionHelper;
    }

    @Nullable
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(@Nullable Fragment fragment) {
        this.fragment = fragment;
    }

    /** The card type this holder was created for. */
    public int getViewType() {
        return getItemViewType();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int id) {
        return (V) itemView.findViewById(id);
    }

    @Override
    public boolean bindData(@Nullable T data) {
        if (!super.bindData(data)) {
            return false;
        }
        bindData();
        return true;
    }

    /** Shows the card's more button only when the item has three-point menu entries. */
    public void bindMoreButton(@Nullable View more) {
        if (more != null) {
            T item = getData();
            boolean hasMenu = item != null && (item.threePoint != null && !item.threePoint.isEmpty()
                    || item.threePointV3 != null && !item.threePointV3.isEmpty());
            more.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the bound item. */
    public abstract void bindData();
}
