/*
 * Feeds a fragment ViewPager from a list of page items, each supplying a fragment factory, a
 * stable id and a title. Pages are identified by id rather than position, and a new fragment is
 * made from the factory whenever the pager asks for one.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemPagerAdapter2 extends FragmentPagerAdapter {

    List<PageItem> items = new ArrayList<>();

    Context context;

    public ItemPagerAdapter2(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Inserts the page and shifts later pages along; a position past the end throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, PageItem pageItem) {
        items.add(position, pageItem);
    }

    public void addItem(PageItem pageItem) {
        addItem(items.size(), pageItem);
    }

    @Override
    public Fragment getItem(int position) {
        return getItemAt(position).getFragmentFactory().createFragment();
    }

    public PageItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemAt(position).getTitle4(context);
    }

    /**
     * Matches by identity and returns -1 when the item is absent.
     */
    public int indexOf(PageItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (getItemAt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    //require to return the index of data set
    @Override
    public int getItemPosition(Object object) {
        // A page matches only when its factory is that very fragment object. Any other fragment
        // gets POSITION_NONE, which tells the pager to remove it.
        Fragment fragment = (Fragment) object;
        for (int i = 0; i < items.size(); i++) {
            if (getItemAt(i).getFragmentFactory() == fragment) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Returning the page id makes fragment tags follow the page rather than its slot.
        return getItemAt(position).getId();
    }

    public static String makeFragmentTag(int viewId, PageItem pageItem) {
        // Uses the same tag format as FragmentPagerAdapter with the page id, so a caller can find
        // a page's fragment through the FragmentManager.
        return "android:switcher:" + viewId + ":" + pageItem.getId();
    }

    public interface PageItem {
        FragmentFactory getFragmentFactory();

        int getId();

        CharSequence getTitle4(Context context);
    }

    public interface FragmentFactory {
        Fragment createFragment();
    }
}
