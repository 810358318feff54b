/*
 * A tab titled "0-1000" with id 1; its list fragment, built for id 1, is created on the first
 * request and then reused.
 */
package app.player;

import android.content.Context;

public class LowGiftTab  extends GiftTabItem {
    @Override
    public CharSequence getTitle(Context context) {
        return "0-1000";
    }

    @Override
    public long getTabId() {
        return 1L;
    }

    @Override
    public TabPagerAdapter.FragmentFactory getFragmentFactory() {
        if (fragment == null) {
            fragment = GiftStatementListFragment.newInstance(1);
        }
        return fragment;
    }
}
