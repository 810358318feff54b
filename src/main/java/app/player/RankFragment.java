/*
 * Shows ranking lists as tabs over a ViewPager, one SubRankFragment per entry of the rank-tab
 * string array, and relays load-state events from the host to those pages. The adapter is built in
 * onSafeCreate, before any view exists, and attached in onSafeViewCreated, where the tab layout
 * and the page tracker are tied to the pager. Each load event is forwarded only to added child
 * fragments that implement PageStateListener.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.helper.FragmentPageListener;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.widget.CustomTabLayout;
import com.bilibili.biligame.widget.SafeFragment;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class RankFragment extends SafeFragment implements PageStateListener {
    private static final String TAG = "RankFragment";
    private PagerAdapter pagerAdapter;
    private FragmentPageListener pageTracker;

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Receives each page created by getItem and later listens to pager page changes.
        pageTracker = new FragmentPageListener();
        // Tab titles and the page count both come from this array, e.g. four titles give four
        // pages at positions 0 to 3.
        final String[] titles = getResources().getStringArray(R.array.biligame_rank_tabs);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the child manager has no fragment
                // for that position yet, so each newly created page is registered once under its
                // class name plus position.
                SubRankFragment fragment = SubRankFragment.newInstance(position);
                pageTracker.putFragment(position, fragment, fragment.getClass().getName() + position);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biligame_fragment_rank, container, false);
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        CustomTabLayout tabLayout = view.findViewById(R.id.biligame_rank_tablayout);
        ViewPager pager = view.findViewById(R.id.biligame_rank_viewpager);
        pager.setAdapter(pagerAdapter);
        // Opens on the first tab; the tab layout takes its titles from the adapter's getPageTitle.
        pager.setCurrentItem(0);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setIndicatorStyle(getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_width), getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_corner));
        pager.addOnPageChangeListener(pageTracker);
    }

    @Override
    public void onLoadStart() {
        // Forwards the event to every added child page that implements PageStateListener; the loop
        // is skipped when ListUtils reports the list empty.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (!ListUtils.isListEmpty(list)) {
            for (Fragment fragment : list) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadStart();
                }
            }
        }
        FragmentActivity act = getActivity();
        // On the home activity, a shortcut view that is showing is hidden when loading starts.
        if (act instanceof GameCenterHomeActivity && ((GameCenterHomeActivity) act).shortcutShowing && ((GameCenterHomeActivity) act).shortcutStub != null) {
            ((GameCenterHomeActivity) act).shortcutStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError() {
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (!ListUtils.isListEmpty(list)) {
            for (Fragment fragment : list) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadError();
                }
            }
        }
    }

    @Override
    public void onLoadFinish() {
        try {
            // Same forwarding as onLoadStart and onLoadError, but any exception while walking the
            // children is logged instead of thrown.
            List<Fragment> list = getChildFragmentManager().getFragments();
            for (Fragment fragment : list) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadFinish();
                }
            }
        } catch (Exception e) {
            BLog.e(TAG, "notifyRefresh", e);
        }
    }
}
