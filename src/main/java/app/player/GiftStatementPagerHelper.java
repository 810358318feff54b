/*
 * Builds the five gift statement tabs and routes each incoming statement by its count: every
 * statement goes to the all-gifts tab and to exactly one range tab. setup must run before
 * onGiftStatement or onPageSelected, since both use the tab objects it creates. Page positions
 * follow the order in which setup adds the tabs.
 */
package app.player;

import android.support.v4.app.FragmentManager;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.ValueHolder;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * 礼物播报中心类
 *
 */
public class GiftStatementPagerHelper {
    private static final String TAG = GiftStatementPagerHelper.class.getSimpleName();

    private TabPagerAdapter   pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private AllGiftTab        allGiftPage;
    private MidGiftTab      largeGiftPage;
    private LowGiftTab     smallGiftPage;
    private LowMidGiftTab    mediumGiftPage;
    private TopGiftTab     hugeGiftPage;

    /*
     * 全部 tab1
     * 0~1000 tab2
     * 1000~1w tab3
     * 1w~100w tab4
     * 其他 tab5
     *
     * */
    public void setup(FragmentManager fm, TabPagerAdapter adapter, PagerSlidingTabStrip slidingTabStrip) {
        tabStrip = slidingTabStrip;
        pagerAdapter = adapter;

        allGiftPage = new AllGiftTab();
        pagerAdapter.addTab(allGiftPage);

        smallGiftPage = new LowGiftTab();
        pagerAdapter.addTab(smallGiftPage);

        mediumGiftPage = new LowMidGiftTab();
        pagerAdapter.addTab(mediumGiftPage);

        largeGiftPage = new MidGiftTab();
        pagerAdapter.addTab(largeGiftPage);

        hugeGiftPage = new TopGiftTab();
        pagerAdapter.addTab(hugeGiftPage);

        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }

    /*
    * 添加礼物
    * */
    public void onGiftStatement(ValueHolder giftStatement) {
        if (giftStatement == null) return;
        // Ranges are inclusive at the top. A count of 0 to 1000 goes to the small tab, 1001 to
        // 10000 to the medium tab, 10001 to 1000000 to the large tab, and anything else, including
        // a negative count, to the huge tab. Example: a count of 10000 lands in the medium tab.
        if (giftStatement.count >= 0 && 1000 >= giftStatement.count) {
            smallGiftPage.addGift(giftStatement);
        } else if (1000 < giftStatement.count && 10000 >= giftStatement.count) {
            mediumGiftPage.addGift(giftStatement);
        } else if (10000 < giftStatement.count && 1000000 >= giftStatement.count) {
            largeGiftPage.addGift(giftStatement);
        } else {
            hugeGiftPage.addGift(giftStatement);
        }
        allGiftPage.addGift(giftStatement);
    }

    /*
    * 刷新选中页的列表
    */
    public void onPageSelected(int position) {
        GiftStatementListFragment fragment;
        // Positions 0 to 4 match the addTab order in setup; an unknown position refreshes the
        // all-gifts tab.
        switch (position) {
            case 0:
                fragment = allGiftPage.getFragment();
                break;
            case 1:
                fragment = smallGiftPage.getFragment();
                break;
            case 2:
                fragment = mediumGiftPage.getFragment();
                break;
            case 3:
                fragment = largeGiftPage.getFragment();
                break;
            case 4:
                fragment = hugeGiftPage.getFragment();
                break;
            default:
                fragment = allGiftPage.getFragment();
        }

        if (fragment != null) { fragment.refreshList();}
    }
}
