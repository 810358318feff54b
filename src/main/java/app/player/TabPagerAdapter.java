/*
 * Adapts an ordered list of Tab entries to a ViewPager: each tab supplies a stable id, a title
 * resolved with the stored Context, and a factory whose createFragment builds that page's
 * fragment. FragmentPagerAdapter calls getItem only when no fragment is already attached under the
 * tag derived from getItemId. makeFragmentTag rebuilds that tag so callers can look a page up in
 * the FragmentManager.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    Context context;
    List<Tab> pages = new ArrayList<>();

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Inserts at the index and shifts later tabs right; the index must be in 0..size or List.add
     * throws. An attached pager sees the change only after notifyDataSetChanged.
     */
    public void addTab(int position, Tab page) {
        pages.add(position, page);
    }

    public void addTab(Tab page) {
        addTab(pages.size(), page);
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position).getFragmentFactory().createFragment();
    }

    public Tab getPage(int position) {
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
            Tab item = getPage(i);
            if (item.getFragmentFactory() == itemFragment)
                return i;
        }
        return POSITION_NONE;
    }

    /**
     * Tab ids, not positions, go into the cached fragment's tag, so each tab needs a distinct id
     * or two pages would share one fragment.
     */
    @Override
    public long getItemId(int position) {
        return getPage(position).getTabId();
    }

    /**
     * 和FragmentPagerAdapter.makeFragmentName(viewId, id);方法对应
     */
    public static String makeFragmentTag(int pagePosition, Tab item) {
        // For example, position 2 and a tab with id 7 give "android:switcher:2:7".
        return "android:switcher:" + pagePosition + ":" + item.getTabId();
    }

    public interface FragmentFactory {
        Fragment createFragment();
    }

    public interface Tab {
        long getTabId();

        CharSequence getTitle(Context context);

        FragmentFactory getFragmentFactory();
    }
}
