package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    Context context;
    List<PageItem> pages = new ArrayList<>();

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * After changing the page list, call notifyDataSetChanged, or ViewPager throws when it sees
     * the count differ.
     */
    public void insertPage(int position, PageItem page) {
        pages.add(position, page);
    }

    public void addPage(PageItem page) {
        insertPage(pages.size(), page);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment with this page's tag exists yet,
        // so a new fragment is made each time.
        return getPage(position).getFragmentProvider().createFragment();
    }

    public PageItem getPage(int position) {
        return pages.get(position);
    }


    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPage(position).getTitle(context);
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment itemFragment = (Fragment) object;
        for (int i = 0; i < pages.size(); i++) {
            PageItem item = getPage(i);
            if (item.getFragmentProvider() == itemFragment)
                return i;
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The id becomes part of the fragment tag, so each page needs a distinct, stable id.
        // Reusing one hands back another page's fragment.
        return getPage(position).getId();
    }

    /**
     * 和FragmentPagerAdapter.makeFragmentName(viewId, id);方法对应
     */
    public static String makeFragmentTag(int pagePosition, PageItem item) {
        return "android:switcher:" + pagePosition + ":" + item.getId();
    }

    public interface FragmentProvider {
        Fragment createFragment();
    }

    public interface PageItem {
        int getId();

        CharSequence getTitle(Context context);

        FragmentProvider getFragmentProvider();
    }
}
