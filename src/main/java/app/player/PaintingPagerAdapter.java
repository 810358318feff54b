/*
 * Fragment pager adapter over pages registered with addPage; each page's fragment and tab title
 * sit at the same index in two parallel lists.
 */
package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaintingPagerAdapter extends FragmentStatePagerAdapter {

    private int count = 0;

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PaintingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Updates both lists and the count together, so every position below getCount indexes both.
     * Once the adapter is attached, ViewPager requires notifyDataSetChanged after the count
     * changes.
     */
    public void addPage(Fragment f, String title) {
        fragments.add(f);
        titles.add(title);
        count++;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {

        // Returns the stored instance; FragmentStatePagerAdapter calls this only when it holds no
        // live fragment for the position.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
