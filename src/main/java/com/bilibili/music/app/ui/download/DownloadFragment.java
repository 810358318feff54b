/*
 * Hosts the download screen as a toolbar fragment with two swipeable pages, cached and caching,
 * each a DownloadPageFragment that receives its page type through arguments. The starting page
 * comes from the tab_id query parameter of the launching intent's data. The fragment records
 * whether the caching page was ever shown. When its view is destroyed, it refreshes the download
 * manager if that page was seen and then cancels all downloads.
 */
package com.bilibili.music.app.ui.download;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FragmentUtils;
import app.player.R;

import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.ui.view.ScrollCtrlViewPager;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class DownloadFragment extends KFCToolbarFragment {
    private ScrollCtrlViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Set whenever page 1 is shown, at start or by swiping, and never reset; it only gates the
     * refresh in onDestroyView.
     */
    private boolean playTabSelected = false;
    private View playView;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_download, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setTitle(getString(R.string.music_download_fragment_title));
        viewPager = (ScrollCtrlViewPager) view.findViewById(R.id.pager);
        viewPager.setScrollable(true);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        playView = view.findViewById(R.id.play_view);
        DownloadPagerAdapter adapter =
                new DownloadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        //select the tab from url query parameter
        int selectedItem = NumberFormatter.getQueryParam("tab_id",
                getActivity().getIntent().getData(), 0);
        if (selectedItem == 1) {
            // mark the caching tab as browsed
            playTabSelected = true;
        }
        // The 0 passed to getQueryParam is the default used for the starting page.
        viewPager.setCurrentItem(selectedItem);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                if (position == 1) {
                    // the caching tab has been shown
                    playTabSelected = true;
                }
            }
        });
    }

    @Override public void onResume() {
        super.onResume();

        //idle handler to mark the page as rendered
        Looper.myQueue().addIdleHandler(() -> {
            if (FragmentUtils.isActivityAlive(getActivity())
                    && getActivity() instanceof MusicFragmentLoaderActivity) {
                MusicFragmentLoaderActivity mfla = (MusicFragmentLoaderActivity) getActivity();
                if (mfla.getPageLoader() != null) {
                    tabStrip.setTag("page_rendered");
                }
            }

            // Returning false removes this idle handler after its first run, so each resume tags
            // the page at most once.
            return false;
        });
    }

    @Override public void onDestroyView() {
        // The refresh runs only if the caching page was seen, and it runs before cancelAll, which
        // happens on every view teardown.
        if (playTabSelected) {
            RxAudioDownloadManager.getInstance(getContext()).refresh();
        }
        RxAudioDownloadManager.getInstance(getContext()).cancelAll();
        super.onDestroyView();
    }

    /**
     * Locking disables the tab strip and pager swiping and removes the play view from layout;
     * unlocking restores all three. The views are assigned in onViewCreated, so this must not be
     * called before then.
     */
    public void setControlsLocked(boolean locked) {
        tabStrip.setEnabled(!locked);
        playView.setVisibility(locked ? View.GONE : View.VISIBLE);
        viewPager.setScrollable(!locked);
    }

    private class DownloadPagerAdapter extends FragmentPagerAdapter {
        DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            DownloadPageFragment fragment = new DownloadPageFragment();
            Bundle args = new Bundle();
            // Position 0 gets page type 0 and every other position gets type 1. With getCount
            // fixed at 2, this matches the cached and caching titles.
            args.putInt("args_key_page_type", position == 0 ? 0 : 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public int getCount() {
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string
                    .music_local_title_cached) : getString(R.string.music_local_title_caching);
        }
    }
}
