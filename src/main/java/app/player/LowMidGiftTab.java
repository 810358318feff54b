/*
 * A tab titled "1000-1万" with id 2; its list fragment, built for id 2, is created on the first
 * request and then reused.
 */
package app.player;

import android.content.Context;

public class LowMidGiftTab extends GiftTabItem {
    @Override
    public CharSequence getTitle(Context context) {
        return "1000-1万";
    }

    @Override
    public long getTabId() {
        return 2L;
    }

    @Override
    public TabPagerAdapter.FragmentFactory getFragmentFactory() {
        if (fragment == null) {
            fragment = GiftStatementListFragment.newInstance(2);
        }
        return fragment;
    }
}
