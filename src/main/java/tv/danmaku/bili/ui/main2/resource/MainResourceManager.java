package tv.danmaku.bili.ui.main2.resource;

import android.support.annotation.Nullable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: the bottom tabs, the home page's category tabs and its top menu items.
 * They come from the tab response last saved (HomeTabCache) or else are the built-in ones
 * (DefaultTabs). Each list tells once whether it differs from the one read before.
 */
public class MainResourceManager {
    /** The type of the tabs that a tab response gave; the built-in ones are type 1. */
    private static final int TYPE_SERVER = 2;

    private static final MainResourceManager INSTANCE = new MainResourceManager();

    private final HomeTabCache cache = new HomeTabCache();
    private List<BottomTab> bottomTabs;
    private List<CategoryTab> categoryTabs;
    private List<TopMenuItem> topMenuItems;
    private boolean bottomTabsChanged;
    private boolean categoryTabsChanged;
    private boolean topMenuChanged;
    private boolean categoryTabsReported;

    public static MainResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<BottomTab> getBottomTabs() {
        List<BottomTab> tabs = cache.getBottomTabs();
        if (tabs == null || tabs.isEmpty()) {
            tabs = DefaultTabs.defaultBottomTabs();
        }
        bottomTabsChanged = bottomTabs != null && !bottomTabs.equals(tabs);
        bottomTabs = tabs;
        return tabs;
    }

    public synchronized List<CategoryTab> getCategoryTabs() {
        List<CategoryTab> tabs = cache.getCategoryTabs();
        if (tabs == null || tabs.isEmpty()) {
            tabs = DefaultTabs.defaultCategoryTabs();
        }
        if (categoryTabs == null || !categoryTabs.equals(tabs)) {
            categoryTabsReported = false;
        }
        categoryTabsChanged = categoryTabs != null && !categoryTabs.equals(tabs);
        categoryTabs = tabs;
        return tabs;
    }

    public synchronized List<TopMenuItem> getTopMenuItems() {
        List<TopMenuItem> items = cache.getTopMenus();
        if (items == null || items.isEmpty()) {
            items = DefaultTabs.defaultTopMenus();
        }
        topMenuChanged = topMenuItems != null && !topMenuItems.equals(items);
        topMenuItems = items;
        return items;
    }

    /** Whether the bottom tabs differ from those read last; the check reads them anew. */
    public synchronized boolean isBottomTabsChanged() {
        List<BottomTab> last = bottomTabs;
        getBottomTabs();
        return last != null && bottomTabsChanged;
    }

    public synchronized boolean isCategoryTabsChanged() {
        List<CategoryTab> last = categoryTabs;
        getCategoryTabs();
        return last != null && categoryTabsChanged;
    }

    public synchronized boolean isTopMenuChanged() {
        List<TopMenuItem> last = topMenuItems;
        getTopMenuItems();
        return last != null && topMenuChanged;
    }

    /** True once for each set of category tabs, so their exposure is reported once. */
    public synchronized boolean shouldReportCategoryTabs() {
        if (categoryTabs == null || categoryTabsReported) {
            return false;
        }
        categoryTabsReported = true;
        return true;
    }

    /** Tab bar exposures are reported for the tabs that a tab response gave. */
    public synchronized boolean isReportEnabled() {
        return bottomTabs != null && !bottomTabs.isEmpty() && bottomTabs.get(0).type == TYPE_SERVER;
    }

    static List<BottomTab> resolveBottomTabs(List<TabInfo> items, int type, @Nullable String groupId) {
        List<BottomTab> tabs = new ArrayList<>();
        for (TabInfo item : items) {
            BottomTab tab = new BottomTab(item.tabId, item.name, null, item.uri, type);
            tab.defaultIconUrl = item.icon;
            tab.selectedIconUrl = item.iconSelected;
            tab.badge = item.badge;
            tab.extra = groupId;
            if (tab.isValid()) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    static List<CategoryTab> resolveCategoryTabs(List<TabInfo> items, int type, @Nullable String groupId) {
        List<CategoryTab> tabs = new ArrayList<>();
        for (TabInfo item : items) {
            CategoryTab tab = new CategoryTab(item.tabId, item.name, item.uri, type);
            tab.defaultIconUrl = item.icon;
            tab.selectedIconUrl = item.iconSelected;
            if (tab.isValid()) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    static List<TopMenuItem> resolveTopMenus(List<TabInfo> items, int type, @Nullable String groupId) {
        List<TopMenuItem> menus = new ArrayList<>();
        for (TabInfo item : items) {
            TopMenuItem menu = new TopMenuItem(item.tabId, item.name, null, item.uri, type);
            menu.defaultIconUrl = item.icon;
            menu.selectedIconUrl = item.iconSelected;
            menu.badge = item.badge;
            menu.extra = groupId;
            if (menu.isValid()) {
                menus.add(menu);
            }
        }
        return menus;
    }

    /** The tab response as saved: the three tab lists and the test group they were given for. */
    @Keep
    public static class TabResponse {
        @JSONField(name = "data")
        public TabData tabData;
        @JSONField(name = "abtest")
        public AbTest abTest;
    }

    @Keep
    public static class TabData {
        @JSONField(name = "bottom")
        public List<TabInfo> bottom;
        @JSONField(name = "tab")
        public List<TabInfo> tab;
        @JSONField(name = "top")
        public List<TabInfo> top;
    }

    @Keep
    public static class AbTest {
        @JSONField(name = "group_id")
        public String groupId;
    }

    @Keep
    public static class TabInfo {
        @JSONField(name = "tab_id")
        public String tabId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "uri")
        public String uri;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "icon_selected")
        public String iconSelected;
        @JSONField(name = "badge")
        public String badge;
    }
}
