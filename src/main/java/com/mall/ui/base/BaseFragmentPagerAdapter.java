package com.mall.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment pager that remembers the page fragments it has put in the pager, by position: a page
 * that the pager has not made yet has none.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            pages.put(position, (Fragment) item);
        }
        return item;
    }

    /** The page's fragment, or null before the pager made it. */
    public Fragment getFragmentAt(int position) {
        return pages.get(position);
    }

    /** The page fragments made so far, in page order. */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            fragments.add(pages.valueAt(i));
        }
        return fragments;
    }

    /** Forgets the pages made, before the pager gets new ones. */
    public void clearFragments() {
        pages.clear();
    }
}
