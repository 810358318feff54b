/*
 * Supplies a ViewPager with one viewer fragment per image parcelable, creating every fragment in
 * the constructor and handing back those same instances from getItem.
 */
package com.bilibili.column.ui.detail.image;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

class ColumnImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<ColumnImageParcelable> parcelables;

    private List<Fragment> fragments;

    public ColumnImagePagerAdapter(FragmentManager fm, @NonNull List<ColumnImageParcelable> fragments) {
        super(fm);
        this.parcelables = fragments;
        // Fragments are built in list order, so position n pairs parcelables.get(n) with
        // fragments.get(n).
        this.fragments = new ArrayList<>();
        for (ColumnImageParcelable parcelable : parcelables) {
            this.fragments.add(ColumnImageViewerFragment.newInstance(parcelable));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    ColumnImageParcelable getParcelable(int position) {
        return parcelables.get(position);
    }

    @Override
    public int getCount() {
        return parcelables == null ? 0 : parcelables.size();
    }
}
