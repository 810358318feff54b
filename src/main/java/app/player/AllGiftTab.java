/*
 * A tab with id 0 whose list fragment, also built for id 0, is created on the first factory
 * request and then reused.
 */
package app.player;

import android.content.Context;

public class AllGiftTab extends GiftTabItem {
    @Override
    public CharSequence getTitle(Context context) {
        return "全部";
    }

    @Override
    public long getTabId() {
        return 0L;
    }

    @Override
    public TabPagerAdapter.FragmentFactory getFragmentFactory() {
        if (fragment == null) {
            fragment = GiftStatementListFragment.newInstance(0);
        }
        return fragment;
    }
}
