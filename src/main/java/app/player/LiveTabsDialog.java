/*
 * Pop-up dialog with a tab strip over a ViewPager of live room tabs. newInstance puts the room id,
 * orientation, starting tab and guard count in the arguments; bindView reads them, then wires the
 * pager, its TabPagerAdapter and the strip, and hands them with the room id, guard count and tab
 * listener to a LiveTabManager that fills the tabs. Portrait dialogs are shown from the bottom,
 * others from the right.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.api.entity.LiveRoomInfo;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;
import com.bilibili.norraria.dialog.PopupDialog;

import org.jetbrains.annotations.NotNull;

public class LiveTabsDialog extends PopupDialog {

    PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    protected LiveRoomInfo roomInfo;
    private LiveTabManager presenter;
    private TabPagerAdapter tabAdapter;
    private OnTabIndexListener tabListener;

    private boolean isPortrait;
    private long roomId;
    private int guardNum;

    private boolean requesting = false;

    private int indicateTab = 0;

    public static LiveTabsDialog newInstance(long roomId, boolean isPortrait, int indicateTab, int guardNum) {
        LiveTabsDialog dialog = new LiveTabsDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_portrait", isPortrait);
        args.putLong("extra_room_id", roomId);
        args.putInt("indicate_tab", indicateTab);
        args.putInt("guard_num", guardNum);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    /**
     * Changes the starting tab and guard count in the existing arguments; they are read only in
     * bindView, so they apply the next time the view is bound. With no arguments nothing changes.
     */
    public void updateArguments(int indicateTab, int guardNum) {
        Bundle args = getArguments();
        if (args != null) {
            args.putInt("indicate_tab", indicateTab);
            args.putInt("guard_num", guardNum);
            setArguments(args);
        }
    }

    /**
     * Must be set before bindView, since initPresenter passes the current listener to the manager.
     */
    public void setTabListener(OnTabIndexListener listener) {
        tabListener = listener;
    }

    @Override
    protected boolean isShowFromBottom() {
        return isPortrait;
    }

    @Override
    protected int getBottomHeight() {
        // Portrait height and landscape width are fixed at 300 dp and 310 dp, converted to pixels
        // for the current density.
        return DensityUtils2.dpToPx(BiliContext.getApplication(), 300.0F);
    }

    @Override
    protected int getRightWidth() {
        return DensityUtils2.dpToPx(BiliContext.getApplication(), 310.0F);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_live_tabs;
    }

    @Override
    protected void bindView(@NotNull View view) {
        // Arguments are read before initTabs and initPresenter, which need roomId, guardNum and
        // indicateTab.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isPortrait = bundle.getBoolean("is_portrait");
            roomId = bundle.getLong("extra_room_id");
            indicateTab = bundle.getInt("indicate_tab");
            guardNum = bundle.getInt("guard_num");
        }
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        initTabs();
        initPresenter();
    }

    private void initTabs() {
        FragmentManager fm = getChildFragmentManager();
        tabAdapter = new TabPagerAdapter(getContext(), fm);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();

        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Picks the event by position counted from the end: with four tabs, position 3
                // reports the fans tab, 2 the gifts tab, and 0 or 1 the temporary one.
                if (!LayoutStyleUtil.isBiliApp2()) {
                    int tabCount = tabAdapter.getCount();
                    if (position == tabCount - 1) {
                        EventTracker2.track("live_fans_tab_show");
                    } else if (position == tabCount - 2) {
                        EventTracker2.track("live_Gifts_tab_show");
                    } else {
                        EventTracker2.track("live_temporary_tab_show");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPresenter() {
        // The manager needs the adapter and strip from initTabs, so this runs after it.
        presenter = new LiveTabManager(roomId);
        presenter.setFleetCount(guardNum);
        presenter.setCountListener(tabListener);
        presenter.setup(getChildFragmentManager(), tabAdapter, tabStrip);
        // Posted so the page switch happens after the current layout pass, once setup has filled
        // the adapter.
        viewPager.post(() -> {
            viewPager.setCurrentItem(indicateTab);
        });
    }

    private boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    private ApiCallback<LiveRoomInfo> roomInfoCallback = new ApiCallback<LiveRoomInfo>() {

        @Override
        public boolean isCancel() {
            // Results are ignored until the manager exists and while the activity is gone or
            // finishing.
            return presenter == null || isActivityFinishing();
        }

        @Override
        public void onDataSuccess(LiveRoomInfo liveRoomInfo) {
            // requesting is cleared on success and on error alike, and operation tabs are added
            // only for a non-null room info.
            requesting = false;
            if (liveRoomInfo != null) {
                roomInfo = liveRoomInfo;
                presenter.addOperationTabs(getChildFragmentManager(), roomInfo);
                if (!LayoutStyleUtil.isBiliApp2()) {
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            requesting = false;
        }
    };
}
