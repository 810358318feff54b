/*
 * Backs a single group in a loading-capable grouped adapter with a list of category results.
 * setItems appends to or replaces that list, and configureAdapter declares one group whose size is
 * the list's current size. Each row gets a CinemaIndexViewHolder bound to the item at the holder's
 * position.
 */
package com.bilibili.bangumi.ui.page.category.index;

import android.view.View;
import android.view.ViewGroup;

import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.CinemaIndexViewHolder;
import app.player.GroupedAdapter;

import com.bilibili.bangumi.data.page.index.BangumiCategoryResult;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter  extends BaseLoadingAdapter{
    private List<BangumiCategoryResult.ResultBean> items = new ArrayList<>();

    /**
     * replace=true with null or empty input leaves the list empty. Unlike clearItems, this method
     * does not call hideLoadingAndRefresh.
     */
    public void setItems(List<BangumiCategoryResult.ResultBean> newItems, boolean replace) {
        if(replace) {
            items.clear();
        }
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);

        }
    }

    /**
     * Returns the current item count.
     */
    public int isLoggedIn(){
        return items.size();
    }

    public void clearItems() {
        items.clear();
        // Clearing is followed by hideLoadingAndRefresh, so the group is rebuilt with zero items.
        hideLoadingAndRefresh();
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // A single group sized to the list at configuration time, with 100 as its second argument.
        builder.addGroup(items.size(), 100);
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new CinemaIndexViewHolder(parent, this);
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int type, View view) {
        if (holder instanceof CinemaIndexViewHolder) {
            // The holder's position is used directly as the index into items, so it must lie in
            // 0..size-1.
            int posInList = holder.getItemPosition();
            ((CinemaIndexViewHolder) holder).bind(posInList, items.get(posInList));
        }

    }
}
