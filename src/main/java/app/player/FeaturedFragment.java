/*
 * Hosts a ViewPager under a custom tab bar whose page count and titles come from a string array,
 * with a NewGameFragment at position 0 and an AttentionFragment at position 1. onSafeCreate must
 * run before onSafeViewCreated, which attaches the pager adapter built there and wires a
 * FragmentPageListener. That listener reports a click for each selected tab and shows or hides the
 * host activity's shortcut stub. Load start, error and finish signals are passed on to every added
 * child that implements PageStateListener, and setTabUpdated swaps a tab's view to mark that it
 * has updates.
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
import android.widget.TextView;

import com.bilibili.biligame.helper.FragmentPageListener;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.attention.AttentionFragment;
import com.bilibili.biligame.widget.CustomTabLayout;
import com.bilibili.biligame.widget.SafeFragment;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class FeaturedFragment extends SafeFragment implements PageStateListener {
    private PagerAdapter pagerAdapter;
    private CustomTabLayout tabLayout;
    private FragmentPageListener pageChangeListener;

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Created before the adapter so getItem can register each child fragment with it as the
        // pager creates them.
        pageChangeListener = new FragmentPageListener();
        final String[] titles = getResources().getStringArray(R.array.biligame_featured_tabs);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SafeFragment fragment = null;
                if (position == 0) {
                    fragment = new NewGameFragment();
                    // The new fragment is recorded in the listener under its position and class
                    // name.
                    pageChangeListener.putFragment(position, fragment, fragment.getClass().getName());
                } else if (position == 1) {
                    fragment = new AttentionFragment();
                    pageChangeListener.putFragment(position, fragment, fragment.getClass().getName());
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows the title array.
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
        return inflater.inflate(R.layout.biligame_fragment_featured, container, false);
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        tabLayout = (CustomTabLayout) view.findViewById(R.id.biligame_featured_tablayout);
        ViewPager pager = (ViewPager) view.findViewById(R.id.biligame_featured_viewpager);
        pager.setAdapter(pagerAdapter);
        // Selects page 0 before the tabs are linked, so the first tab starts out selected.
        pager.setCurrentItem(0);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setIndicatorStyle(getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_width),
                getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_corner));
        pageChangeListener.setListener(new FragmentPageListener.PageChangeCallback() {
            @Override
            public void onPageSelected2(int position) {
                FragmentActivity activity = FeaturedFragment.this.getActivity();
                if (position == 0) {
                    // Page 0 reports one click id and shows the activity's shortcut stub when the
                    // activity has a shortcut showing; page 1 reports another id and hides that
                    // stub.
                    ReportHelper.getInstance(FeaturedFragment.this.getContext()).setGaData("1011719").setModule("").setValue("").reportClick();
                    if (activity instanceof GameCenterHomeActivity
                            && ((GameCenterHomeActivity) activity).shortcutShowing && ((GameCenterHomeActivity) activity).shortcutStub != null) {
                        ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    ReportHelper.getInstance(FeaturedFragment.this.getContext()).setGaData("1011720").setModule("").setValue("").reportClick();
                    if (activity instanceof GameCenterHomeActivity
                            && ((GameCenterHomeActivity) activity).shortcutShowing && ((GameCenterHomeActivity) activity).shortcutStub != null) {
                        ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.GONE);
                    }
                }
            }

            @Override public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public void onPageScrollStateChanged2(int state) {}
        });
        // The pager sends page changes to this listener, which passes selections on to the
        // callback above.
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onLoadStart() {
        // Only children that are added and implement PageStateListener are told; an empty list
        // does nothing.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!ListUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadStart();
                }
            }
        }
    }

    @Override
    public void onLoadError() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!ListUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadError();
                }
            }
        }
    }

    @Override
    public void onLoadFinish() {
        // Unlike the two methods above, this one has no empty check; any exception while passing
        // the signal on is logged rather than thrown.
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof PageStateListener && fragment.isAdded()) {
                    ((PageStateListener) fragment).onLoadFinish();
                }
            }
        } catch (Exception e) {
            BLog.e("FeaturedFragment", "notifyRefresh", e);
        }
    }

    /**
     * Uses tabLayout, so this needs onSafeViewCreated to have run. With an update, the tab gets
     * the biligame_tab_update layout once and its tv_name shows the page title; without one, any
     * custom view is removed.
     */
    public void setTabUpdated(int position, boolean hasUpdate) {
        CustomTabLayout.Tab tabAt = tabLayout.getTabAt(position);
        if (tabAt != null) {
            if (hasUpdate) {
                View customView = tabAt.getCustomView();
                if (customView == null) {
                    tabAt.setCustomView(R.layout.biligame_tab_update);
                    customView = tabAt.getCustomView();
                }
                if (customView != null && pagerAdapter != null) {
                    TextView tv = (TextView) customView.findViewById(R.id.tv_name);
                    tv.setText(pagerAdapter.getPageTitle(position));
                }
            } else {
                if (tabAt.getCustomView() != null) {
                    tabAt.setCustomView((View) null);
                }
            }
        }
    }
}
