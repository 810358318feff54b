/*
 * Hosts a tab strip over a ViewPager whose pages come from the PageItem entries a subclass returns
 * from createPageItems in onCreate. onViewCreated wraps those items in a RouterPagerAdapter and
 * restores or sets the selected page. It registers each page URL with UriDispatcher so badge
 * updates reach the matching tab, and attaches tip bubbles to tabs whose route asks for one. Page
 * changes, reselects and host show and hide events are forwarded to the PageCallback of the
 * affected child page. onDestroyView undoes the listener registrations, and the selected index is
 * saved per subclass.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bilibili.lib.homepage.widget.SecondaryPagerSlidingTabStrip;
import com.bilibili.lib.homepage.widget.TipBubble;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过路由模块管理多个页面, 加载、更新tab上的角标信息
 *
 */
public abstract class MultiPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        CallbackRegistry.Listener, PageCallback, TabPageProvider,
        SecondaryPagerSlidingTabStrip.TabReselectListener {

    /**
     * Describes one tab. route is resolved from url through the global Router, and fragment, if
     * set, is the page instance the adapter reuses instead of creating one.
     */
    public static final class PageItem {
        @Nullable
        public String id;
        @Nullable
        public String title;
        @Nullable
        public String url;
        @Nullable
        public String tabUrl;
        @Nullable
        public String iconUrl;
        @Nullable
        public String badgeUrl;
        public int order;
        @Nullable
        public String reportId;
        @Nullable
        public String reportName;
        public int reportType;
        @Nullable
        public String reportPosition;
        @Nullable
        public PageRoute route;
        @Nullable
        public PageFragment fragment;

        public PageItem() {
        }

        public PageItem(String id, String title, String url) {
            this.id = id;
            this.title = title;
            this.url = url;
            // A url that the Router maps to anything other than a PageRoute makes this cast throw.
            this.route = (PageRoute) Router.getGlobal().get(url);
        }

        /**
         * An item counts as complete only with a non-empty id, title and url and a resolved route.
         */
        public boolean isComplete() {
            return !TextUtils.isEmpty(id) &&
                    !TextUtils.isEmpty(title) &&
                    !TextUtils.isEmpty(url) && route != null;
        }
    }

    /**
     * 默认页
     */
    protected int getDefaultPage() {
        return 0;
    }

    /**
     * Items in tab order; the adapter holds a parallel list of entries built from this one, and
     * indexes into both must stay aligned.
     */
    private List<PageItem> pageItems = new ArrayList<>();
    @Nullable
    private RouterPagerAdapter pageAdapter;
    @Nullable
    private ViewPager pager;
    @Nullable private SecondaryPagerSlidingTabStrip tabStrip;
    private int currentPage;

    /**
     * Keyed by PageItem identity, since PageItem does not override equals; this lets
     * unbindPageResources remove exactly the listeners it registered.
     */
    private Map<PageItem, UriDispatcher.UriListener> pageCallbacks = new HashMap<>();
    private List<TipBubble> scrollListeners = new ArrayList<>();

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (!scrollListeners.isEmpty()) {
                for (TipBubble listener : scrollListeners) {
                    // Moves each tip bubble with the tab strip's horizontal scroll so it stays
                    // over its tab.
                    listener.updatePosition(tabStrip.getScrollX());
                }
            }
        }
    };

    protected abstract List<PageItem> createPageItems();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<PageItem> itemList = createPageItems();
        if (itemList != null) {
            pageItems.addAll(itemList);
        }

        currentPage = getDefaultPage();
        if (savedInstanceState != null) {
            // The key carries the subclass name so several such fragments in one activity keep
            // separate selections; onSaveInstanceState writes the same key.
            currentPage = savedInstanceState.getInt(String.format("tv.danmaku.bili.ui.main.current_page.%s", getClass().getSimpleName()), currentPage);
        }
    }

    public final void addPageItems(List<PageItem> items) {
        if (items != null && !items.isEmpty()) {
            // Items are added only once the adapter exists, that is after onViewCreated, and
            // refreshPages also uses the adapter and the tab strip.
            if (pageAdapter != null) {
                for (PageItem item : items) {
                    pageItems.add(item);
                    pageAdapter.addPage(item);
                }
            }
            refreshPages();
        }
    }

    public void setPageItems(List<PageItem> items) {
        if (items != null && !items.isEmpty()) {
            pageItems.clear();
            // Both lists are emptied together so page indexes and adapter entries stay aligned
            // before the items are added again.
            pageAdapter.clearItems();
            addPageItems(items);
        }
    }

    private void refreshPages() {
        // Repopulates the pager and the tabs, then runs every page preloader again, including
        // those for pages that were already present.
        pageAdapter.notifyDataSetChanged();
        tabStrip.populateTabStrip();
        preloadPages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_primary_multi_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        tabStrip = view.findViewById(R.id.tabs);
        tabStrip.setAllCaps(false);
        // Built here rather than in onCreate because it needs the child FragmentManager and lasts
        // as long as the view.
        pageAdapter = new RouterPagerAdapter(getActivity(), getChildFragmentManager());
        pageAdapter.addAllItems(pageItems);
        // Keeps one neighbouring page on each side alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pageAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setOnPageReselectedListener(this);
        // On restore ViewPager brings back its own selected page, so the saved index is applied
        // only to a fresh view.
        if (savedInstanceState == null) {
            pager.setCurrentItem(currentPage);
        }
        bindPageResources();
        // Paired with unregister in onDestroyView; the pager tracking set here is updated by
        // onHiddenChanged.
        CallbackRegistry.getInstance().register(this);
        ForegroundMonitor2.getInstance().track(pager);

        if (savedInstanceState == null) {
            // Tip bubbles are attached only to a fresh view, not after a restore.
            attachScrollEffects((ViewGroup) view);
        }
    }


    @Override
    @CallSuper
    public void onPageSelected(int position) {
        // currentPage still holds the previous selection here, so the page being left gets onShow
        // before the new page gets onNavigate.
        if (currentPage != -1) {
            final PageCallback last = getPageFragment(currentPage);
            if (last != null) {
                last.onShow();
            }
        }
        final PageCallback current = getPageFragment(position);
        if (current != null) {
            current.onNavigate(null);
        }
        if (currentPage != position) {
            currentPage = position;
        }
        if (isValidPosition(position)) {
            // The subclass hook runs only for an index inside pageItems.
            onPageItemSelected(position, pageItems.get(position));
        }

        // Any open tip bubble is dismissed once the user switches tabs.
        detachScrollListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @CallSuper
    @Override
    public void onPageReselected(int position) {
        final PageCallback current = getPageFragment(position);
        if (current != null) {
            current.onHide();
        }
    }

    protected void onPageItemSelected(int index, PageItem item) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final String key = String.format("tv.danmaku.bili.ui.main.current_page.%s", getClass().getSimpleName());
        outState.putInt(key, currentPage);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ForegroundMonitor2.getInstance().track(pager, !hidden);
    }

    @Override
    public void onShow() {
        detachScrollListener();
    }

    @Override
    public void onNavigate(@Nullable Map<String, Object> data) {

    }

    @Override
    public void onHide() {
        // Does nothing before the view and the adapter exist; otherwise it forwards onHide to the
        // page the pager currently shows.
        if (pager != null && pageAdapter != null) {
            final PageCallback current = getPageFragment(pager.getCurrentItem());
            if (current != null) {
                current.onHide();
            }
        }
    }

    public void selectPage(int index) {
        // Indexes out of range and calls made before the view exists are ignored; an index equal
        // to getCount is rejected too.
        if (pager != null && pageAdapter != null && index >= 0 && index < pageAdapter.getCount()) {
            pager.setCurrentItem(index);
        }
    }

    @Nullable
    private PageCallback getPageFragment(int index) {
        if (!isValidPosition(index)) {
            return null;
        }
        // On this adapter getItem returns the entry's cached fragment rather than a new one, so
        // this reads the live page. A page that is not a PageFragment yields null.
        final Fragment fragment = pageAdapter.getItem(index);
        return fragment instanceof PageFragment ? ((PageFragment) fragment).getPageCallback() : null;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<PageItem> getPageItems() {
        return pageItems;
    }

    @Nullable
    @Override
    public PageCallback getPageCallback() {
        return this;
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        // Passes the host's visibility down only to the selected child, and only once that child
        // is added to a FragmentManager.
        if (currentPage >= 0 && currentPage < pageAdapter.getCount()) {
            final Fragment current = pageAdapter.getItem(currentPage);
            if (current != null && current.isAdded()) {
                current.setUserVisibleHint(isUserVisible);
            }
        }
    }

    @Override
    public void onEvent() {
        // Recolors the tab strip background with the card background color resolved from the
        // current theme.
        tabStrip.setBackgroundColor(ThemeUtils.resolveColor(getActivity(), R.color.daynight_color_background_card));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors onViewCreated by removing each UriDispatcher listener added in bindPageResources
        // and this fragment's CallbackRegistry registration.
        unbindPageResources();
        CallbackRegistry.getInstance().unregister(this);
    }

    // ---------------- preload and tab indicator ---------------

    private void preloadPages() {
        final int length = pageItems.size();
        for (int i = 0; i < length; i++) {
            final PageItem item = pageItems.get(i);
            // 预加载
            final ContextInitializer preloader = item.route.getPreloader();
            if (preloader != null) {
                preloader.initialize(getApplicationContext());
            }
        }
    }

    private void bindPageResources() {
        final int length = pageItems.size();
        for (int i = 0; i < length; i++) {
            final PageItem item = pageItems.get(i);
            final ContextInitializer preloader = item.route.getPreloader();
            if (preloader != null && !TextUtils.isEmpty(item.url)) {
                // The tab index is captured now, so a badge for this url lands on the tab the item
                // held at bind time.
                final int index = i;
                final UriDispatcher.UriListener callback = new UriDispatcher.UriListener() {
                    @Override
                    public void onUriEvent(String uri, @Nullable BadgeInfo resource) {
                        MultiPageFragment.this.onResourceLoaded(index, resource);
                    }
                };
                UriDispatcher.getInstance().register(item.url, callback);
                pageCallbacks.put(item, callback);
                preloader.initialize(getApplicationContext());
            }
        }
    }

    private void unbindPageResources() {
        final Collection<PageItem> keySet = pageCallbacks.keySet();
        for (PageItem item : keySet) {
            // Uses the same condition as bindPageResources, so only items that got a listener are
            // unregistered.
            final ContextInitializer preloader = item.route.getPreloader();
            if (preloader != null && !TextUtils.isEmpty(item.url)) {
                final UriDispatcher.UriListener callback = pageCallbacks.get(item);
                UriDispatcher.getInstance().unregister(item.url, callback);
            }
        }
        // Cleared so that a later bindPageResources starts with no stale listeners.
        pageCallbacks.clear();
    }

    // 加载指示图标
    private void onResourceLoaded(int index, @Nullable BadgeInfo resource) {
        // BadgeInfo.EMPTY is compared by identity and, like null, clears the tab's badge.
        if (resource != null && resource != BadgeInfo.EMPTY) {
            // 设置指示
            if (tabStrip != null) {
                tabStrip.setTabBadge(index, resource);
            }
        } else {
            // 清除指示图标
            resetTabIndicator(index);
        }
    }

    private void resetTabIndicator(int index) {
        if (tabStrip != null) {
            tabStrip.clearTabBadge(index);
        }
    }

    private boolean isValidPosition(int position) {
        // Bounds come from pageItems, not from the adapter's count.
        return position >= 0 && position < pageItems.size();
    }

    private void attachScrollEffects(ViewGroup root) {
        for (PageItem item : pageItems) {
            attachScrollEffect(root, item);
        }
        if (!scrollListeners.isEmpty()) {
            // The scroll listener is added only when at least one bubble exists, and
            // detachScrollListener removes it again.
            tabStrip.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void attachScrollEffect(ViewGroup root, PageItem pageItem) {
        TabTip config = pageItem.route.getTabConfig();
        // A bubble is shown only when the route has a tab tip whose callback agrees for this
        // context.
        if (config != null && config.tipCallback != null && config.tipCallback.shouldShow(getContext())) {
            // indexOf finds the item by identity, which gives its tab position.
            final int index = pageItems.indexOf(pageItem);
            final View tabView = tabStrip.getTabView(index);
            if (tabView != null) {
                TipBubble scrollListener = new TipBubble(root, tabView, config);
                // Dismissing a bubble removes it from the list, so updatePosition stops reaching
                // it.
                scrollListener.setDismissListener(instance -> scrollListeners.remove(instance));
                scrollListener.attach();
                scrollListeners.add(scrollListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open bubbles are dismissed whenever the fragment stops.
        detachScrollListener();
    }

    private void detachScrollListener() {
        // The tab strip listener is removed first so that dismissed bubbles get no further
        // position updates.
        tabStrip.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Each dismiss removes its bubble from the list, so this walks a copy.
        for (TipBubble bubble : new ArrayList<>(scrollListeners)) {
            bubble.dismiss();
        }
    }

}
