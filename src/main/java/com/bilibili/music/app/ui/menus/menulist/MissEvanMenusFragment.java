/*
 * Shows a tabbed pager of MissEvan menu categories, one tab per item of the first category
 * returned by the server. onViewCreated wires the tab strip to the pager, reads a client id and
 * starts loadCategories. On success the category list is swapped in and the adapter and strip are
 * told to redraw; on failure an error view offers a retry. The MenuSortHost methods read the item
 * under the pager's current page, so they depend on categories having loaded.
 */
package com.bilibili.music.app.ui.menus.menulist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.R;

import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.remote.MenuApiService;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.music.app.ui.view.ScrollCtrlViewPager;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.subscriptions.CompositeSubscription;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * Display MissEvan menu list
 */

public class MissEvanMenusFragment extends KFCToolbarFragment implements MenuSortHost {

    private PagerSlidingTabStrip tabStrip;
    private ScrollCtrlViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private LoadingErrorEmptyView emptyView;
    /**
     * Starts empty so getCount returns 0 and the pager shows no pages until loading succeeds.
     */
    private List<MenuCategory> categories = new ArrayList<>();
    /**
     * Holds only what setSortTab stored; it starts null.
     */
    private MenuSortView.Tab sortTab;
    private CompositeSubscription subscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoGenerateToolbar(false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_missevan_maintab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabStrip = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);
        emptyView = view.findViewById(R.id.lee);

        // Keeps two pages on each side of the current one alive, so their fragments are not
        // rebuilt on short swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScrollable(true);
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        emptyView.setVisibility(View.GONE);
        setupToolbar();
        setTitle(getString(R.string.music_home_section_missevan));

        // An empty string is used as the client id when the MissEvan service has no client.
        String missevanCliendId = MusicContext.ensureTracker().createRouter().getMissEvanService().getClient() != null ?
                MusicContext.ensureTracker().createRouter().getMissEvanService().getClient().clientId : "";

        // The subscription holder must exist before loadCategories adds to it; a new one is made
        // on each view creation.
        subscriptions = new CompositeSubscription();
        loadCategories(missevanCliendId);
    }

    /**
     * Results are delivered on the main thread because both callbacks touch views. The retry
     * action calls this method again with the same client id.
     */
    private void loadCategories(String client) {
        subscriptions.add(RxApiUtils.toObservable(ServiceFactory.create(MenuApiService.class).getMissEvanCategoryList(client))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(categories -> {
                    emptyView.hideAnimated();
                    // The whole list is replaced, not merged, and the adapter reads it lazily, so
                    // both notify calls must come after the assignment.
                    MissEvanMenusFragment.this.categories = categories;
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                }, throwable -> {
                    emptyView.showError(null, () -> loadCategories(client));
                }));
    }

    @Override
    public void onDestroyView() {
        // Drops the pending request so its callbacks do not reach views that are being torn down.
        subscriptions.clear();
        super.onDestroyView();
    }

    @NotNull
    @Override
    public String getSortTitle() {
        return "missevan";
    }

    /**
     * Uses the first category's item at the current page; with categories still empty, get(0)
     * throws IndexOutOfBoundsException.
     */
    @Override
    public int getSortType() {
        return categories.get(0).cateItemList.get(viewPager.getCurrentItem()).cateId;
    }

    @Override
    public int getSortOrder() {
        return categories.get(0).cateItemList.get(viewPager.getCurrentItem()).itemId;
    }

    @Override
    public boolean isSortEnabled() {
        return true;
    }

    @NotNull
    @Override
    public MenuSortView.Tab getCurrentSortTab() {
        return sortTab;
    }

    @Override
    public void setSortTab(@NotNull MenuSortView.Tab tab) {
        sortTab = tab;
    }

    class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new MenusFragmentV2 with no arguments; position is not passed to it.
            return new MenusFragmentV2();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(0).cateItemList.get(position).itemVal;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged
            // runs after a reload.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Counts only the first category's items; for example, a first category with 4 items
            // gives 4 tabs, whatever other categories hold.
            return categories.size() != 0 ? categories.get(0).cateItemList.size() : 0;
        }
    }
}
