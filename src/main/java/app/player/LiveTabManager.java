/*
 * Builds a room's rank tab list for a pager. setup adds the feed, fans and fleet tabs, and
 * addOperationTabs later inserts one tab per operation type from the room info, skipping types
 * already added. Each tab creates its fragment lazily, but first tries to recover one that the
 * FragmentManager already holds under the tag made for that tab, so a restored screen reuses it.
 * setFleetCount and setCountListener must be called before setup, because FleetTab copies both
 * values when it is built. After tabs are added, both the adapter and the tab strip are told to
 * refresh.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.bilibili.bilibililive.api.entity.LiveRoomInfo;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class LiveTabManager {
    private TabPagerAdapter tabAdapter;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Keyed by operation type, so a type that already became a tab is skipped by later
     * addOperationTabs calls.
     */
    private Map<String, OperationTab> tabs = new HashMap<>();

    private long roomId;
    private int fleetCount;
    private OnTabIndexListener countListener;

    public LiveTabManager(long roomId) {
        this.roomId = roomId;
    }

    public void setup(FragmentManager fragmentManager, TabPagerAdapter tabPagerAdapter, PagerSlidingTabStrip tabs) {
        this.tabAdapter = tabPagerAdapter;
        this.tabStrip = tabs;

        FeedTab feedTab = new FeedTab(roomId);
        // Null when no fragment is registered under this tag; the tab then creates one on first
        // use.
        feedTab.feedFragment = (LiveFeedRankFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.pager, feedTab));

        FleetTab fleetTab = new FleetTab(this.fleetCount, roomId, tabs, this.countListener);
        fleetTab.fragment = (GuardRankFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.pager, fleetTab));

        FansTab fansTab = new FansTab(roomId);
        fansTab.fansFragment = (FansRankFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.pager, fansTab));

        // Added in feed, fans, fleet order; operation tabs are later inserted starting at position
        // 1.
        tabAdapter.addTab(feedTab);
        tabAdapter.addTab(fansTab);
        tabAdapter.addTab(fleetTab);
        tabPagerAdapter.notifyDataSetChanged();
        this.tabStrip.notifyDataSetChanged();
    }

    public void addOperationTabs(FragmentManager fragmentManager, LiveRoomInfo liveRoomInfo) {
        if (liveRoomInfo.mTopList != null && liveRoomInfo.mTopList.size() > 0) {
            // index counts only the tabs actually added, starting at 1, while i counts every list
            // entry. A skipped type does not advance index, but the next tab's position, which
            // sets its id, still counts it.
            int index = 1;
            for (int i = 0; i < liveRoomInfo.mTopList.size(); ++i) {
                LiveRoomInfo.OperationType operationType = liveRoomInfo.mTopList.get(i);
                OperationTab tab = tabs.get(operationType.mType);
                if (tab != null) {
                    continue;
                }
                OperationTab operationTab = new OperationTab(operationType, liveRoomInfo.mRoomId, i);
                operationTab.operationFragment
                        = (OperationRankFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.pager, operationTab));
                tabAdapter.addTab(index++, operationTab);
                tabs.put(operationType.mType, operationTab);
            }
            tabStrip.notifyDataSetChanged();
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Read by setup when it builds the fleet tab; calling this afterwards does not update that
     * tab.
     */
    public void setFleetCount(int fleetCount) {
        this.fleetCount = fleetCount;
    }

    /**
     * Same rule as setFleetCount: setup copies the listener into the fleet tab.
     */
    public void setCountListener(OnTabIndexListener countListener) {
        this.countListener = countListener;
    }

    static class OperationTab implements TabPagerAdapter.Tab {
        LiveRoomInfo.OperationType operationType;
        long roomId;
        int position;
        OperationRankFragment operationFragment;

        public OperationTab(LiveRoomInfo.OperationType operationType, long roomId, int position) {
            this.operationType = operationType;
            this.roomId = roomId;
            this.position = position;
        }

        @Override
        public CharSequence getTitle(Context context) {
            return getTitleText(context);
        }

        public String getTitleText(Context context) {
            return operationType.mName;
        }

        @Override
        public long getTabId() {
            // Ids count down from 16 by list position, so position 0 gives 16 and position 2 gives
            // 14. Positions are never negative, so these ids stay below the fixed ids 18, 19 and
            // 20 used by the other tabs.
            return 16L - position;
        }

        @Override
        public TabPagerAdapter.FragmentFactory getFragmentFactory() {
            if (operationFragment == null) {
                operationFragment = OperationRankFragment.newInstance(operationType, roomId);
            }

            return operationFragment;
        }
    }

    static class FeedTab implements TabPagerAdapter.Tab {
        long roomId;
        LiveFeedRankFragment feedFragment;

        @Override
        public CharSequence getTitle(Context context) {
            return getTitleText(context);
        }

        public FeedTab(long roomId) {
            this.roomId = roomId;
        }

        public String getTitleText(Context context) {
            return context.getString(R.string.feed_list);
        }

        @Override
        public long getTabId() {
            return 18L;
        }

        @Override
        public TabPagerAdapter.FragmentFactory getFragmentFactory() {
            if (feedFragment == null) {
                feedFragment = LiveFeedRankFragment.newInstance(roomId);
            }
            return feedFragment;
        }
    }

    static class FansTab implements TabPagerAdapter.Tab {
        long roomId;

        @Override
        public CharSequence getTitle(Context context) {
            return getTitleText(context);
        }

        public FansTab(long roomId) {
            this.roomId = roomId;
        }

        public String getTitleText(Context context) {
            return context.getString(R.string.fans_list);
        }

        @Override
        public long getTabId() {
            return 20L;
        }

        @Override
        public TabPagerAdapter.FragmentFactory getFragmentFactory() {
            if (fansFragment == null) {
                fansFragment = FansRankFragment.newInstance(roomId);
            }
            return fansFragment;
        }

        FansRankFragment fansFragment;
    }

    static class FleetTab implements OnTabIndexListener, TabPagerAdapter.Tab {
        GuardRankFragment fragment;
        private long roomId;
        private int fleetCount;
        private OnTabIndexListener countListener;
        private PagerSlidingTabStrip tabStrip;

        @Override
        public CharSequence getTitle(Context context) {
            return getTitleText(context);
        }

        public FleetTab(int fleetCount, long roomId, PagerSlidingTabStrip tabStrip, OnTabIndexListener countListener) {
            this.fleetCount = fleetCount;
            this.roomId = roomId;
            this.tabStrip = tabStrip;
            this.countListener = countListener;
        }

        /**
         * Zero shows the plain title. Counts from 1 to 999 put the number into the formatted
         * title, and above 999 the max-count string replaces it, so 1000 does not show its digits.
         */
        public String getTitleText(Context context) {
            return this.fleetCount == 0 ? context.getString(R.string.live_streaming_fleet)
                    : context.getString(R.string.live_streaming_fleet_num,
                    this.fleetCount <= 999 ? String.valueOf(this.fleetCount)
                            : context.getString(R.string.live_streaming_bili_ive_guard_num_max));
        }

        @Override
        public long getTabId() {
            return 19L;
        }

        @Override
        public TabPagerAdapter.FragmentFactory getFragmentFactory() {
            if (fragment == null) {
                fragment = GuardRankFragment.newInstance(roomId);
            }
            // Runs on every call, not only on creation, so a fragment recovered from the
            // FragmentManager also gets the strip and this listener.
            fragment.setTabStrip(tabStrip);
            fragment.setGuardCountListener(this);
            return fragment;
        }

        @Override
        public void onTabIndex(int mGuardAll) {
            // Stores the new count for later titles and passes it on to the listener given at
            // construction, if there is one.
            this.fleetCount = mGuardAll;
            if (countListener != null) {
                countListener.onTabIndex(mGuardAll);
            }
        }
    }

}
