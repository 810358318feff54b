/*
 * A tab titled "100万+" with id 4; its list fragment, built for id 4, is created on the first
 * request and then reused.
 */
package app.player;

import android.content.Context;

public class TopGiftTab extends GiftTabItem {
    @Override
    public CharSequence getTitle(Context context) {
        return "100万+";
    }

    @Override
    public long getTabId() {
        return 4L;
    }

    @Override
    public TabPagerAdapter.FragmentFactory getFragmentFactory() {
        if (fragment == null) {
            fragment = GiftStatementListFragment.newInstance(4);
        }
        return fragment;
    }
}
