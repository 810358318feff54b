/*
 * Home page fragment. Its pages are MainResourceManager's category tabs, each turned into a
 * PageItem for the MultiPageFragment base. On first creation and on each handleIntent it selects
 * the page whose title matches the decoded tab_name extra, and handleIntent also passes the intent
 * to child fragments that implement IntentListener. Each time the fragment becomes visible it
 * rebuilds the pages if the tab set changed, reports tab exposure when the manager asks for it,
 * and fetches the default search word for a parent SearchWordListener. HomeMenuAction builds the
 * route config that places this fragment with a menu of top items.
 */
package tv.danmaku.bili.ui.main2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import app.player.MultiPageFragment;
import app.player.MyInfoReporter;
import app.player.PageConfigHolder;
import app.player.PageRouteHandler;
import app.player.UrlUtils;

import com.bilibili.lib.homepage.startdust.menu.BadgeMenuItem;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;
import com.bilibili.lib.homepage.startdust.menu.MenuItemsProvider;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.ui.main2.api.SearchDefaultWord;
import tv.danmaku.bili.ui.main2.api.SearchDefaultWordFetcher;
import tv.danmaku.bili.ui.main2.resource.CategoryTab;
import tv.danmaku.bili.ui.main2.resource.MainResourceManager;
import tv.danmaku.bili.ui.main2.resource.TopMenuItem;

/**
 * 主界面中的首页，用来显示各种Tab 页
 */
public class HomeFragment extends MultiPageFragment implements IntentListener {


    /**
     * True while a search-word request is in flight. It blocks a second request until onSuccess or
     * onError resets it.
     */
    private boolean loading = false;
    /**
     * Default page index, starting at 1. createPageItems overwrites it, and indexOfTab falls back
     * to it.
     */
    private int currentTab = 1;

    @Override
    protected List<PageItem> createPageItems() {
        List<CategoryTab> categoryTabs = MainResourceManager.getInstance().getCategoryTabs();
        List<PageItem> tabs = new ArrayList<>();
        for (int i = 0, N = categoryTabs.size(); i < N; i++) {
            CategoryTab categoryTab = categoryTabs.get(i);
            // Holds the index into categoryTabs. With several default tabs the last one wins; with
            // none, currentTab keeps its previous value.
            if(categoryTab.isDefault)
                currentTab = i;
            PageItem item = new PageItem(categoryTab.tabId, categoryTab.title, categoryTab.url);
            item.reportId = categoryTab.reportId;
            item.reportName = categoryTab.reportName;
            item.reportPosition = categoryTab.reportPosition;
            item.reportType = categoryTab.reportType;
            // Only complete items become pages, so the returned list can be shorter than
            // categoryTabs or even empty.
            if (item.isComplete()) {
                tabs.add(item);
            }
        }
        return tabs;
    }

    @Override
    protected int getDefaultPage() {
        return currentTab;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("performance", "HomeFragmentV2 onActivityCreated start");
        super.onActivityCreated(savedInstanceState);

        // Only on a fresh creation; with saved state, the launch intent's tab_name is not applied
        // again.
        if (savedInstanceState == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            selectTabFromIntent(activity.getIntent());
        }
        Log.e("performance", "HomeFragmentV2 onActivityCreated end");
    }

    @Override
    public void handleIntent(Intent intent) {
        selectTabFromIntent(intent);

        // Every child fragment, not only the visible page, gets the intent. getFragments can
        // return null, hence the check.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f instanceof IntentListener) {
                    ((IntentListener) f).handleIntent(intent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped while hidden. onHiddenChanged runs the same steps when the fragment is shown
        // again.
        if (!isHidden()) {
            preloadPages();
            bindPageResources();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refreshPages();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again repeats the onStart steps and then the onResume step, in the same
        // order.
        if (!hidden) {
            preloadPages();
            bindPageResources();
            refreshPages();
        }
    }

    /**
     * 刷新热词
     */
    private void refreshPages() {
        // Without a parent that implements SearchWordListener, no request is made.
        if (!loading && getParentFragment() instanceof SearchWordListener) {
            loading = true;
            SearchDefaultWordFetcher.fetch(getContext()).enqueue(new ApiCallback<SearchDefaultWord>() {

                // Taken when the request starts, so the result goes to the parent that existed at
                // that time.
                @Nullable SearchWordListener listener = (SearchWordListener) getParentFragment();

                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onSuccess(@Nullable SearchDefaultWord word) {
                    loading = false;
                    if (listener != null) {
                        // A null word, or one whose isShowFront is false, clears the shown word
                        // just as an error does.
                        if (word != null && word.isShowFront()) {
                            listener.showSearchWord(word);
                        } else {
                            listener.showSearchWord(null);
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    loading = false;
                    if (listener != null) {
                        listener.showSearchWord(null);
                    }
                }
            });
        }
    }

    @Override
    public void onPageItemSelected(int position, PageItem item) {
        MyInfoReporter.reportHomeTabbarSvClick(position, item.reportId, item.reportName, item.reportType, item.reportPosition);
    }

    private void preloadPages() {
        MainResourceManager manager = MainResourceManager.getInstance();
        // Pages are rebuilt only when the manager reports a changed tab set. The selection carries
        // over by tab id.
        if (manager.isCategoryTabsChanged()) {
            // Read before setPageItems replaces the list. Example: old pages [a, b, c] with b
            // selected and new pages [x, b, a] give selection 1. If b is gone, currentTab is used,
            // which createPageItems may just have set from the new default.
            PageItem selectedTab = getPageItems().get(getCurrentPage());
            List<PageItem> tabList = createPageItems();
            int selection = indexOfTab(selectedTab, tabList);
            setPageItems(tabList);
            selectPage(selection);
        }

    }

    private void bindPageResources() {
        MainResourceManager manager = MainResourceManager.getInstance();
        // Exposure is reported for each page with its position, and only when the manager says a
        // report is due.
        if (manager.shouldReportCategoryTabs()) {
            List<PageItem> pageItems = getPageItems();
            for (int i = 0, N = pageItems.size(); i < N; i++) {
                PageItem item = pageItems.get(i);
                MyInfoReporter.reportHomeTabbarSvShow(i, item.reportId, item.reportName, item.reportType, item.reportPosition);
            }
        }

    }

    private int indexOfTab(PageItem selectedTab, List<PageItem> tabList) {
        for (int i = 0, N = tabList.size(); i < N; i++) {
            PageItem item = tabList.get(i);
            // Ids compare case-insensitively, and the first match wins.
            if (item.id.equalsIgnoreCase(selectedTab.id)) {
                return i;
            }
        }
        // With no match, the default tab index is used.
        return currentTab;
    }

    private void selectTabFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String tabName = intent.getStringExtra("tab_name");
        if (TextUtils.isEmpty(tabName)) {
            return;
        }
        // tab_name is URI-encoded. For example, "My%20Tab" decodes to "My Tab" and is then
        // compared exactly with the page titles.
        tabName = Uri.decode(tabName);
        List<MultiPageFragment.PageItem> pageItems = getPageItems();
        // The first page with that title is selected. An unknown name leaves the selection as it
        // was.
        for (int i = 0, N = pageItems.size(); i < N; i++) {
            if (TextUtils.equals(tabName, pageItems.get(i).title)) {
                selectPage(i);
                return;
            }
        }

    }

    /**
     * Route handler that builds the PageConfigHolder for this page; act just returns buildPage's
     * result.
     */
    public static class HomeMenuAction extends PageRouteHandler {
        @Override
        public Object act(RouteRequest2 request) {
            return buildPage(request);
        }

        @Override
        public PageConfigHolder buildPage(RouteRequest2 request) {
            final Context context = request.context;
            // getMenuItems is called once below for the initial items. The holder also keeps the
            // provider, whose isMenuEnabled reports whether the top menu changed.
            MenuItemsProvider menuItemsProvider = new MenuItemsProvider() {
                @Override
                public List<MenuItemHandler> getMenuItems() {
                    List<MenuItemHandler> items = new ArrayList<>();
                    List<TopMenuItem> menuItems = MainResourceManager.getInstance().getTopMenuItems();
                    for (int i = 0, N = menuItems.size(); i < N; i++) {
                        TopMenuItem item = menuItems.get(i);
                        // An item is kept only if it is valid, passes shouldShow, and its
                        // DynamicMenuItem has a badge provider.
                        if (item.isValid() && shouldShow(item)) {
                            BadgeMenuItem.Config2 config = new BadgeMenuItem.Config2();
                            config.title = item.title;
                            // The item's url also serves as the badge id.
                            config.badgeId = item.url;
                            if (item.icon != null) {
                                config.icon = item.icon.getDrawable();
                            }
                            config.badge = item.badge;
                            config.reportId = item.reportId;
                            config.reportName = item.reportName;
                            config.reportPosition = item.reportPosition;
                            config.reportType = item.reportType;
                            DynamicMenuItem menuItem = new DynamicMenuItem(context, config);
                            if (menuItem.hasBadgeProvider()) {
                                items.add(menuItem);
                            }
                        }
                    }
                    return items;
                }

                @Override
                public boolean isMenuEnabled() {
                    return MainResourceManager.getInstance().isTopMenuChanged();
                }
            };
            return new PageConfigHolder.Builder()
                    .setPageClass(HomeFragment.class)
                    .setMenuItems(menuItemsProvider.getMenuItems())
                    .setMenuConfig(menuItemsProvider)
                    .setPinned(true)
                    .setVisible(false)
                    .setSearchable(true)
                    .build();
        }

        private static boolean shouldShow(TopMenuItem item) {
            // Only the home menu entry depends on the app setting; every other url is shown.
            if (UrlUtils.isSameUrl(item.url, "action://home/menu")) {
                return AppSettings.isHomeMenuEnabled();
            }
            return true;
        }
    }
}
