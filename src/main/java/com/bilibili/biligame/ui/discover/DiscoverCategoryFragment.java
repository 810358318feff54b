/*
 * Shows the discover categories as a paged list screen with its own toolbar title. The paged base
 * class asks this fragment for content, an adapter and a request. It gets a plain RecyclerView
 * under the refresh layout, a CategoryAdapter, and one discover-category call whose result goes to
 * the base's PlainListCallback. When a category holder is created, a throttled click listener is
 * attached that opens the tag game list for the category stored in the row's tag.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameNavigator;
import app.player.SafeClickListener;

import com.bilibili.biligame.api.BiligameCategory;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;

public class DiscoverCategoryFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {
    @Override
    @NonNull
    protected View createRefreshContent(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout refreshLayout, @Nullable Bundle savedInstanceState) {
        return createRecyclerView(inflater, refreshLayout, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // onLoadError only builds and returns a new CategoryAdapter.
        return this.onLoadError();
    }

    @Override
    @NonNull
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout refreshLayout, @Nullable Bundle savedInstanceState) {
        boolean attachToRoot = false;
        // With attachToRoot false, the returned view is not yet a child of refreshLayout;
        // refreshLayout only supplies the layout params.
        return (RecyclerView) inflater.inflate(AppResources6.LayoutIds.bili_app_layout_recyclerview, refreshLayout, attachToRoot);
    }

    protected CategoryAdapter onLoadError() {
        return new CategoryAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean animate) {
        GiftInfosCall call = this.getApiService().getDiscoverCategory();
        // Cache reads are allowed only when animate is false.
        call.setCacheReadable(!animate);
        // The call is enqueued before it is returned, and its result is delivered through
        // PlainListCallback bound to this fragment.
        call.enqueue(new PagedListFragment.PlainListCallback(this));
        return call;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        if (viewHolder instanceof CategoryAdapter.CategoryViewHolder) {
            // Only category holders get a listener; other holder types are left untouched.
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    // If the tag is missing or is some other type, the click does nothing.
                    if (tag != null && tag instanceof BiligameCategory) {
                        BiligameCategory category = (BiligameCategory) tag;
                        GameNavigator.openTagGameList(DiscoverCategoryFragment.this.getContext(), category.tagId, category.tagName);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return this.getString(AppResources6.StringIds.biligame_discover_text_category);
    }
}
