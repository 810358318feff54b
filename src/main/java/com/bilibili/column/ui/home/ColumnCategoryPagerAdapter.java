/*
 * Pager adapter for the column home tabs. It puts a recommended tab with id 0 in front of the
 * given categories and builds every fragment up front: a home tab fragment at position 0 and a
 * category list fragment at each other position. Positions and page titles come from the same
 * list, and getItemPosition maps a fragment back to its position by id.
 */
package com.bilibili.column.ui.home;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.player.CategoryListFragment;
import app.player.HomeTabFragment;

import com.bilibili.column.api.response.Column;

import java.util.ArrayList;
import java.util.List;

public class ColumnCategoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Column.Category> categories;
    private List<Fragment> fragments;

    public ColumnCategoryPagerAdapter(FragmentManager fm, @NonNull List<Column.Category> categories) {
        super(fm);
        this.categories = categories;
        Column.Category fake = new Column.Category();
        fake.id = 0;
        fake.name = "推荐";
        // Inserts into the caller's own list, so the caller sees it grow by one; with an empty
        // list the adapter still has this single tab.
        this.categories.add(0, fake);

        fragments = new ArrayList<>();
        for (int i = 0; i < this.categories.size(); i++) {
            if (i == 0) {
                fragments.add(HomeTabFragment.newInstance());
            } else {
                fragments.add(CategoryListFragment.newInstance(this.categories.get(i)));
            }
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returning null means no fragment state is saved for restoring.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments of other types, or whose id is no longer in the list, report POSITION_NONE so
        // the pager drops them.
        int cid = -1;
        if (object instanceof CategoryListFragment) {
            cid = ((CategoryListFragment) object).categoryId;
        } else if (object instanceof HomeTabFragment) {
            cid = ((HomeTabFragment) object).tabId;
        }
        int position = findPositionById(cid);
        return position<0 ? POSITION_NONE : position;
    }

    public int getCategoryPosition(int categoryId) {
        if (categories == null || categories.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId == categories.get(i).id) {
                return i;
            }
        }
        return -1;
    }

    private int findPositionById(int cid) {
        int position = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == cid) {
                position = i;
                break;
            }
        }
        return position;
    }
}
