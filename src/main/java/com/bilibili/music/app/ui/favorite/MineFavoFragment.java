/*
 * Shows the user's favorites as a two-tab pager with a toolbar, and reports analytics events as
 * tabs are opened. onViewCreated connects the tab strip to a ViewPager. Its FavoPagerAdapter
 * builds one MenuOrAlbumPageFragment per tab through the child fragment manager. Through
 * UpMidProvider, the class also answers getUpMid with the logged-in account's mid.
 */
package com.bilibili.music.app.ui.favorite;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.R;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.favorite.menu.MenuOrAlbumPageFragment;
import com.bilibili.music.app.ui.updetail.UpMidProvider;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class MineFavoFragment extends KFCToolbarFragment
        implements UpMidProvider {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolbarShadow(false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_mine_favo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The pages are nested inside this fragment, so they use the child fragment manager. The
        // tab strip is bound after the adapter is set, so it can read the page count and titles
        // from it.
        viewPager.setAdapter(new FavoPagerAdapter(getChildFragmentManager()));
        pagerSlidingTabStrip.setViewPager(viewPager);
        setTitle(getString(R.string.music_mine_favo));
        // The opening event is reported here because the page listener is attached only afterward.
        // Later, selecting page 1 reports the album event, and any other page reports this same
        // opening event again.
        DataStatistics.getInstance().reportEvent("home_click_my_favor");
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DataStatistics.getInstance().reportEvent(position == 1 ? "mine_click_collect_album" : "home_click_my_favor");
            }
        });
    }

    @Override
    public long getUpMid() {
        // Reads the current account's mid through the tracker's router on every call; nothing is
        // cached here.
        return MusicContext.ensureTracker()
                .createRouter()
                .getAccountService()
                .getMid();
    }

    static class FavoPagerAdapter extends FragmentPagerAdapter {


        public FavoPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Only positions 0 and 1 are ever requested, because getCount returns 2. Each builds a new
         * page fragment from a different numeric argument, and any other position would return
         * null.
         */
        @Override
        public Fragment getItem(int position) {
            MenuOrAlbumPageFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MenuOrAlbumPageFragment.newInstance(2);
                    break;
                case 1:
                    fragment = MenuOrAlbumPageFragment.newInstance(3);
                    break;
            }
            return fragment;
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Titles follow the same 0/1 order as getItem. An unknown position gives an empty
            // string rather than null.
            String title = "";
            switch (position) {
                case 0:
                    title = "专辑";
                    break;
                case 1:
                    title = "合辑";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
