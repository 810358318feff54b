/*
 * A tab titled "1万-100万" with id 3; its list fragment, built for id 3, is created on the first
 * request and then reused.
 */
package app.player;

import android.content.Context;

public class MidGiftTab extends GiftTabItem {
    @Override
    public CharSequence getTitle(Context context) {
        return "1万-100万";
    }

    @Override
    public long getTabId() {
        return 3L;
    }

    @Override
    public TabPagerAdapter.FragmentFactory getFragmentFactory() {
        if (fragment == null) {
            fragment = GiftStatementListFragment.newInstance(3);
        }
        return fragment;
    }
}
