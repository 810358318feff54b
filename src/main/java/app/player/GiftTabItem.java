/*
 * Base of the gift tabs: it holds the tab's cached list fragment and forwards gifts to it,
 * dropping them until a subclass creates it.
 */
package app.player;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.ValueHolder;

public abstract class GiftTabItem implements TabPagerAdapter.Tab {
    GiftStatementListFragment fragment;

    public void addGift(ValueHolder gift) {
        if (fragment != null) {
            fragment.enqueueGift(gift);
        }
    }

    public GiftStatementListFragment getFragment() {
        return fragment;
    }
}
