/*
 * Pager adapter over fragments added through addFragment, each with a title at the same index,
 * that also remembers the fragment currently shown as the primary page.
 */
package com.bilibili.bplus.following.widget;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept equal to fragments.size() by addFragment; getCount returns it.
     */
    private int fragmentCount = 0;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    @Nullable
    private Fragment currentFragment;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        ++fragmentCount;
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Updates only when the primary page changes; object is what FragmentStatePagerAdapter
        // returned from instantiateItem, a Fragment.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }

        super.setPrimaryItem(container, position, object);
    }

    /**
     * Null until the pager first sets a primary item.
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
