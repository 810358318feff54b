/*
 * Feeds a ViewPager from a short list of ArticlePage objects while reporting a practically endless
 * page count, so any pager position maps onto one of the list's pages by remainder.
 * instantiateItem hands back the page's own prebuilt container view, moving it out of whatever
 * parent it had. destroyItem leaves views in place, and getItemPosition makes the pager rebuild
 * every item after a data change.
 */
package com.bilibili.column.ui.detail;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏详情页左右滑动adapter类
 */
public class ArticlePagerAdapter extends PagerAdapter {

    /**
     * Set only through setPages, which copies the given list rather than keeping it.
     */
    private List<ArticlePage> pages = new ArrayList<>(3);

    public ArticlePagerAdapter(List<ArticlePage> pages) {
        setPages(pages);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as changed after notifyDataSetChanged and
        // instantiate it again.
        return POSITION_NONE;
    }

    public void setPages(List<ArticlePage> datas) {
        pages.clear();
        pages.addAll(datas);
    }

    public List<ArticlePage> getPages() {
        return pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ArticlePage page = getPageAt(position);
        ViewGroup view = page.container;
        // Positions that differ by the list size share one container, so it may still sit in the
        // pager from an earlier position; adding a view that has a parent would throw.
        detachFromParent(view);
        container.addView(view);
        return view;
    }

    private void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public ArticlePage getPageAt(int position) {
        int index = wrapIndex(position);
        return pages.get(index);
    }

    // 页面数量无限，按实际页面数循环取用
    private int wrapIndex(int position) {
        // With three pages, position 1073741824 (1 << 30) gives index 1; the positions just below
        // and above give 0 and 2. An empty list makes this divide by zero.
        return position % pages.size();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the container view itself as the key.
        return object == view;
    }
}
