/*
 * Serves one rank fragment per category to a ViewPager. The constructor builds every fragment up
 * front, in category order, and getItem hands them out by index. The category list is kept by
 * reference, so getCount and getPageTitle read it directly. getItemPosition maps a fragment back
 * to its category's current index. If that category is no longer listed, it returns POSITION_NONE
 * so the pager drops the fragment.
 */
package com.bilibili.column.ui.rank;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bilibili.column.api.response.ColumnRankCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        private List<ColumnRankCategory> categories;
        private List<Fragment> fragments;

        public CategoryPagerAdapter(FragmentManager fm, @NonNull List<ColumnRankCategory> categories) {
            super(fm);
            this.categories = categories;

            fragments = new ArrayList<>();
            // Fragments are created eagerly, so the fragment list stays index-aligned with
            // categories only as long as the category list is not changed later.
            for (int i = 0; i < this.categories.size(); i++) {
                fragments.add(ColumnRankFragment.newInstance(this.categories.get(i)));
            }
        }

        public List<ColumnRankCategory> getCategories() {
            return categories;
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

        @Override
        public int getItemPosition(Object object) {
            // Reads the fragment's public categoryId, which is filled from its arguments in
            // onCreate. Any other object gets -1, which matches no category here unless a category
            // really has id -1.
            int category = object instanceof ColumnRankFragment ?
                    ((ColumnRankFragment) object).categoryId : -1;

            int position = indexOfCategoryId(category);

            return position >= 0 ? position : POSITION_NONE;
        }

        /**
         * Used by the activity to pick the starting tab. It returns -1 for a null list, an empty
         * list or an unknown id. For example, ids [3, 7, 9] with categoryId 7 gives 1.
         */
        public int findCategoryPosition(int categoryId) {
            if (categories != null && !categories.isEmpty()) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categoryId == categories.get(i).id) {
                        return i;
                    }
                }
                return -1;
            }

            return -1;
        }

        private int indexOfCategoryId(int categoryId) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).id == categoryId) {
                    return i;
                }
            }

            return -1;
        }
}
