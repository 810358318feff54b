/*
 * Hosts a category's sub-tabs. It loads the header for cateId, titles the toolbar from it, and
 * fills a ViewPager with one CategorySubFragment per sub-category, tied to a tab strip. cateId is
 * read and written through CategorySubPager: restored in onCreateContentView and
 * onViewStateRestored, and saved in onSaveInstanceState. The header request is an Rx subscription
 * kept in headerSubscription and cancelled in onDestroyView. Its loading, empty and
 * error-with-retry states appear in stateView.
 */
package com.bilibili.music.app.ui.category.sub;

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

import common.AppResources;
import app.player.CategoryApi;
import app.player.PageAnnotation;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.category.CategoryList;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

import java.util.List;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

@PageAnnotation(name = "CategorySub")
public class CategorySubPageFragment extends KFCToolbarFragment {
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private LoadingErrorEmptyView stateView;
    private Subscription headerSubscription;
    /**
     * Package-private so CategorySubPager can set it. While it is -1 or any negative value, no
     * header is loaded.
     */
    int cateId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolbarShadow(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            CategorySubPager.saveInstance(this, outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            CategorySubPager.restoreInstance(this, savedInstanceState);
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup viewGroup, Bundle bundle) {
        // Restores here too because onViewCreated reads cateId, and onViewStateRestored only runs
        // after onViewCreated.
        if (bundle != null) {
            CategorySubPager.restoreInstance(this, bundle);
        }
        return inflater.inflate(AppResources.LayoutRes.music_cate_maintab, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(AppResources.IdRes.tabs);
        viewPager = (ViewPager) view.findViewById(AppResources.IdRes.pager);
        stateView = (LoadingErrorEmptyView) view.findViewById(AppResources.IdRes.lee);
        setupToolbar();
        if (cateId >= 0) {
            loadHeader();
        }
    }

    /**
     * The request is built with ServiceFactory and RxApiUtils, and its result and error are
     * handled on the main thread. Subscribing shows the loading state first.
     */
    private void loadHeader() {
        headerSubscription = RxApiUtils.toObservable(ServiceFactory.create(CategoryApi.class)
                .loadCategoryDetailHeader(cateId))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        stateView.showLoading(null);
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        CategoryList categoryList = (CategoryList) o;
                        setTitle(categoryList.title);
                        // A non-empty sub-category list builds the pager, and a list of exactly
                        // one hides the tab strip. A null or empty list shows the empty state.
                        if (categoryList.itemList != null && categoryList.itemList.size() > 0) {
                            stateView.hideAnimated();
                            if (categoryList.itemList.size() == 1) {
                                tabStrip.setVisibility(View.GONE);
                            } else {
                                tabStrip.setVisibility(View.VISIBLE);
                            }
                            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categoryList.itemList);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(0);
                            setupTabs(categoryList.itemList);
                        } else {
                            stateView.showEmpty((String) null);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Retry calls loadHeader again, which replaces headerSubscription with the
                        // new request.
                        stateView.showError(null, () -> loadHeader());
                    }
                });

    }

    /**
     * itemList is not read here; the tab titles come from the adapter's getPageTitle.
     */
    private void setupTabs(List<CategoryList> itemList) {
        tabStrip.setViewPager(viewPager);
    }


    @Override
    public void onDestroyView() {
        if (headerSubscription != null) {
            headerSubscription.unsubscribe();
            headerSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * An inner class, so getItem can read the outer cateId. Each page receives its own
     * sub-category id as TAB_ID and the outer cateId as CATE_ID, the keys that CategorySubFragment
     * reads.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<CategoryList> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<CategoryList> categoryLists) {
            super(fm);
            categories = categoryLists;
        }

        @Override
        public Fragment getItem(int position) {
            CategorySubFragment categorySubFragment = new CategorySubFragment();
            Bundle args = new Bundle();
            args.putInt("TAB_ID", categories.get(position).id);
            args.putInt("CATE_ID", cateId);
            categorySubFragment.setArguments(args);
            return categorySubFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).title;
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }

}
