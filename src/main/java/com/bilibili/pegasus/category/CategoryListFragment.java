/*
 * Base for category list pages: createArguments packs a category's tid and meta into a Bundle, the
 * final onViewCreated adds an image scroll listener and passes the list to the subclass's
 * setupRecyclerView, and a pull-to-refresh calls reloadData before the base refresh.
 */
package com.bilibili.pegasus.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import com.bilibili.lib.image.ImageScrollListener;

import tv.danmaku.bili.category.CategoryMeta;

public abstract class CategoryListFragment extends LegacyRecyclerFragment {

    protected static Bundle createArguments(CategoryMeta meta) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_tid", meta.mTid);
        bundle.putParcelable("arg_meta", meta);
        return bundle;
    }

    @Override
    public final void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // The cast requires the list to be the widget RecyclerView subclass; any other type throws
        // ClassCastException.
        recyclerView.addOnScrollListener(new ImageScrollListener());
        setupRecyclerView((tv.danmaku.bili.widget.RecyclerView) recyclerView, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Subclass reload starts before the base refresh handling.
        reloadData();
        super.onRefresh();
    }

    public abstract void reloadData();

    public abstract void setupRecyclerView(tv.danmaku.bili.widget.RecyclerView recyclerView, @Nullable Bundle savedInstanceState);
}
