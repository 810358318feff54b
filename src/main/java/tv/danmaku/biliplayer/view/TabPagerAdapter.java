/*
 * Pager adapter over the TabItems added with addItem: each page is the item's createView result
 * and each title its getTitle. Unlike the adapter inside CloseableTabPanel, it does not tag views
 * or override getItemPosition, so pages are never reported as changed.
 */
package tv.danmaku.biliplayer.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    private List<CloseableTabPanel.TabItem> items = new ArrayList<>();

    /**
     * Only appends. If the adapter is already attached to a ViewPager, the caller must call
     * notifyDataSetChanged before the pager next reads the count.
     */
    public void addItem(CloseableTabPanel.TabItem item) {
        items.add(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal relies on createView returning the same View instance that instantiateItem
        // added.
        CloseableTabPanel.TabItem item = getItem(position);
        View v = item.createView();
        container.removeView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CloseableTabPanel.TabItem item = getItem(position);
        View v = item.createView();
        container.addView(v);
        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CloseableTabPanel.TabItem item = getItem(position);
        return item.getTitle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CloseableTabPanel.TabItem getItem(int position) {
        return items.get(position);
    }
}
