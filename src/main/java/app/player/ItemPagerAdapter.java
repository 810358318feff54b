/*
 * Serves ViewPager pages from an ordered list of PageEntry objects: each entry supplies its tab
 * title, a numeric id and a FragmentProvider whose createFragment result becomes the page. Entries
 * are inserted, appended or cleared directly on the list. None of these methods calls
 * notifyDataSetChanged, so callers must do it themselves.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以{@link PageEntry}为条目的FragmentPagerAdapter, 通过条目id区分页面
 *
 */
class ItemPagerAdapter extends FragmentPagerAdapter {
    public interface PageEntry {
        CharSequence getTitle(Context context);

        FragmentProvider getProvider();

        int getId();
    }

    public interface FragmentProvider {
        Fragment createFragment();
    }

    private List<PageEntry> items = new ArrayList<>();

    public ItemPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    private Context context;

    public void insertItem(int position, PageEntry item) {
        items.add(position, item);
    }

    public void addItem(PageEntry item) {
        insertItem(items.size(), item);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when no fragment with this entry's tag is
        // attached, so how often a new fragment is built depends on the provider.
        return getItemAt(position).getProvider().createFragment();
    }

    public PageEntry getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemAt(position).getTitle(context);
    }

    @Override
    public int getItemPosition(Object object) {
        // Matches the page object by identity against each entry's provider. With no match it
        // returns POSITION_NONE, which makes ViewPager drop that page on notifyDataSetChanged.
        final Fragment fragment = (Fragment) object;
        for (int i = 0; i < items.size(); i++) {
            final PageEntry item = getItemAt(i);
            if (item.getProvider() == fragment) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Returning the entry id instead of the position keeps a page's fragment tag stable when
        // entries move.
        return getItemAt(position).getId();
    }

    /**
     * Builds the same tag FragmentPagerAdapter gives a fragment it adds, so a caller can look that
     * fragment up in the FragmentManager.
     */
    public static String makeFragmentTag(int viewId, PageEntry item) {
        return "android:switcher:" + viewId + ":" + item.getId();
    }
}
