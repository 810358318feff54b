/*
 * Hosts three search result tabs in a ViewPager, reading the keyword and starting tab from its
 * arguments. When a search runs, the keyword goes to every tab but only the visible tab loads it;
 * the other tabs load when they are selected. onCreate reads the arguments, onViewCreated builds
 * the pager and adapter, and onActivityCreated runs the first search, which needs that adapter.
 * The inner adapter keeps one SearchPageFragment per tab in a list indexed by position, and that
 * index is also the search type the tab queries. Every non-empty search is also saved to the
 * stored search history.
 */
package com.bilibili.music.app.ui.search.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources11.IdRes2;
import app.player.AppResources11.LayoutRes2;
import app.player.AppResources11.StringRes2;
import app.player.KeyboardUtils2;

import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.ui.search.hotranking.MusicSearchTagBean;
import com.bilibili.music.app.ui.search.subpage.SearchPageFragment;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class SearchTotalPageFragment extends PageRouter {
    private PagerSlidingTabStrip tabStrip;
    private SearchPagerAdapter pagerAdapter;
    /**
     * Index of the tab now shown. It starts from the "page_position" argument (default 0) and
     * changes on every page selection, so a later search reloads the tab the user is looking at.
     */
    private int pagePosition = 0;
    /**
     * Starts empty, so onActivityCreated skips the first search when no keyword argument was
     * given.
     */
    private String keyword = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString returns null when the key is absent; the later TextUtils.isEmpty checks
            // treat null the same as empty.
            keyword = getArguments().getString("keyword");
            pagePosition = getArguments().getInt("page_position", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.music_fragment_search_total_page, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * The first search runs here, not in onCreate, because search() uses pagerAdapter, which only
     * exists once onViewCreated has run setupViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    private void setupViews(View view) {
        tabStrip = view.findViewById(IdRes2.tab_strip);

        ViewPager pager = view.findViewById(IdRes2.view_pager);
        // A limit of 2 on each side keeps all three tab fragments attached whichever tab is
        // current.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // This runs before the page-change listener is added, so the starting tab does not trigger
        // reloadPage; the first load comes from search() in onActivityCreated.
        pager.setCurrentItem(pagePosition);

        tabStrip.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // pagePosition is updated before the reload so that a later search() targets this
                // tab. reloadPage only loads when the tab holds a keyword it has not yet loaded.
                pagePosition = position;
                pagerAdapter.reloadPage(position);
            }
        });
    }

    /**
     * Hides the keyboard, then hands the keyword to all three tabs but loads only the current one.
     * For a null or empty keyword only the keyboard is hidden. This must not be called before
     * onViewCreated, because pagerAdapter is null until then.
     */
    public void search(String keyword) {
        if (getActivity() != null) {
            KeyboardUtils2.hideKeyboard(getActivity());
        }
        if (!TextUtils.isEmpty(keyword)) {
            pagerAdapter.search(keyword);
            pagerAdapter.reloadPage(pagePosition);
            saveSearchHistory(keyword);
        }
    }

    /**
     * Read-modify-write of the "search_history" object. A new bean is created when nothing is
     * stored yet, and the updated bean is written back under the same key.
     */
    private void saveSearchHistory(String keyword) {
        MusicSearchTagBean bean = PreferenceStore.getInstance(getContext()).getObject("search_history", MusicSearchTagBean.class);
        if (bean == null) {
            bean = new MusicSearchTagBean();
        }
        bean.addHistoryTag(keyword);
        PreferenceStore.getInstance(getContext()).putObject("search_history", bean);
    }

    /**
     * Keeps its own list of tab fragments, filled once in the constructor, so search and reload
     * calls can reach every tab, including ones the pager has not shown yet.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        /**
         * The capacity matches getCount(), which is always 3.
         */
        private final ArrayList<SearchPageFragment> fragments = new ArrayList<>(3);

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            // One fragment per tab is set up front, reusing any the fragment manager restored. The
            // index doubles as the search type, so
            // the titles below must keep the same order: 0 music, 1 menu, 2 user.
            for (int i = 0; i < getCount(); i++) {
                // This is the tag FragmentPagerAdapter gives the fragments it adds, built from the
                // pager's id and the position. After a restore the pager reattaches the tagged
                // fragments without calling getItem, so the list has to hold those same instances
                // for search calls to reach the visible pages.
                Fragment restored = fm.findFragmentByTag("android:switcher:" + IdRes2.view_pager + ":" + i);
                fragments.add(restored instanceof SearchPageFragment ? (SearchPageFragment) restored : SearchPageFragment.newInstance(i));
            }
        }

        /**
         * Returns the prebuilt instance. FragmentPagerAdapter only calls this when no fragment
         * with the position's tag is attached yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * A fixed count of 3. The constructor loop, the list capacity and getPageTitle all depend
         * on this value.
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(StringRes2.music_search_tab_music);
                case 1:
                    return getString(StringRes2.music_search_tab_menu);
                case 2:
                    return getString(StringRes2.music_search_tab_user);
                default:
                    // Cannot be reached while getCount() returns 3.
                    return super.getPageTitle(position);
            }
        }

        /**
         * Only stores the keyword in each tab as not yet loaded. No request is made until
         * reloadPage is called for that tab.
         */
        public void search(String keyword) {
            for (SearchPageFragment fragment : fragments)
                fragment.searchKeyword(keyword);
        }

        /**
         * Positions outside the list are ignored. With three fragments, 0 to 2 are forwarded and
         * -1 or 3 do nothing. The tab itself then decides whether a load is needed.
         */
        public void reloadPage(int position) {
            if (position <= fragments.size() - 1 && position >= 0) {
                fragments.get(position).reloadIfNeeded();
            }
        }
    }
}
