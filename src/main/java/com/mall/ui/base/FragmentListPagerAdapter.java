/*
 * Shows a caller-held list of fragments as pages; the list is read live, so the caller edits it
 * and then notifies the adapter.
 */
package com.mall.ui.base;

import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListPagerAdapter<T extends MallBaseFragment> extends FragmentPagerAdapter {
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed on notifyDataSetChanged, so pages are rebuilt from the
        // current list.
        return PagerAdapter.POSITION_NONE;
    }

    private ArrayList<T> fragments;
    private FragmentManager fragmentManager;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<T> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id keys the fragment the manager keeps per page, so a different fragment object at
        // the same position gets its own entry instead of reusing the old one.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @LayoutRes
    private int currentFragmentId;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != null) {
            // Records the id of the fragment now shown as the current page.
            currentFragmentId = fragment.getId();
        }
        super.setPrimaryItem(container, position, object);
    }

}
