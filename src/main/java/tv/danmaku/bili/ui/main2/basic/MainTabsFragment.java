/*
 * Hosts the main screen's bottom tabs, the top toolbar with avatar and search box, and the content
 * page for each tab. A TabSource from the subclass supplies the TabItem list, which is copied into
 * tabs and fed to TabHost for the buttons, TabContentManager for the pages keyed by tab URL, and
 * UriDispatcher for badge updates. Selecting a tab shows its page, swaps the toolbar menu to that
 * tab's MenuItemHandler list and sets search or title visibility. An Intent carrying "tab_name"
 * can select a tab, and its extras are kept in intent until the next page shown consumes them.
 * onStart rebuilds everything when the source reports itself dirty.
 */
package tv.danmaku.bili.ui.main2.basic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BadgeInfo;
import app.player.CallbackRegistry;
import app.player.ColorSwitchable;
import app.player.ContextInitializer;
import app.player.MyInfoReporter;
import app.player.PageConfigHolder;
import app.player.ThemeUtils;
import app.player.UriDispatcher;
import app.player.UserAccount;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;
import com.bilibili.lib.homepage.widget.TabHost;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.umeng.UmengEventReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.main2.IntentListener;
import tv.danmaku.bili.ui.main2.TabReporter;
import tv.danmaku.bili.ui.main2.ToolbarBaseFragment;
import tv.danmaku.bili.ui.main2.api.SearchDefaultWord;
import tv.danmaku.bili.ui.main2.resource.BottomTab;
import tv.danmaku.bili.ui.main2.resource.MainResourceManager;
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout;

/**
 * Subclasses supply the tab list through createTabSource and the account state through
 * createAccountInfo; both are read once in onCreate.
 */
public abstract class MainTabsFragment extends ToolbarBaseFragment implements CallbackRegistry.Listener, IntentListener {

    /**
     * Set by setSearchWord and sent as a JSON extra when the search box is clicked; null means no
     * default word is passed.
     */
    @Nullable
    private SearchDefaultWord searchDefaultWord = null;
    private AppBarLayout appBarLayout;

    private Toolbar toolbar;
    private VerifyAvatarFrameLayout avatarLayout;
    private TextView nickName;
    private TextView expandSearch;
    private View accountBadge;
    private View noticeBadge;

    /**
     * Created in setupContent, so getCurrentTab reports no tab until onViewCreated has run.
     */
    private TabContentManager contentManager;
    protected TabBadgeController tabBadge;

    /**
     * Holds the last user name passed to displayAvatar, so the avatar is reloaded only when that
     * name changes.
     */
    private String avatarUrl;
    private TabSource tabSource;
    private UserAccount accountInfo;

    /** 当前显示的tabs */
    private List<TabItem> tabs = new ArrayList<>();

    private TabHost tabHost;
    /**
     * Keyed by TabItem identity, since TabItem does not override equals; each entry is removed
     * from UriDispatcher and cleared in unregisterTabResources.
     */
    private Map<TabItem, UriDispatcher.UriListener> tabResourceListeners = new HashMap<>();
    /**
     * Pending Intent whose extras are handed to the next page shown; takePendingArguments consumes
     * it once and resets it to null.
     */
    private Intent intent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab list must be filled here, before onViewCreated, because bindViews and
        // setupContent iterate tabs to build buttons and pages.
        tabSource = createTabSource();
        replaceItems(tabSource.getTabs(), tabs);
        accountInfo = createAccountInfo();
    }

    /**
     * Copies src into dest in place, so dest keeps its identity; if either argument is null, dest
     * is left untouched.
     */
    private <T> void replaceItems(Collection<T> src, Collection<T> dest) {
        if (src != null && dest != null) {
            dest.clear();
            dest.addAll(src);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        ViewCompat.setElevation(toolbar, 0f);
        setupContent(savedInstanceState);
        // A null bundle means first creation; on restore, the page that was showing comes back
        // through contentManager.restoreState instead.
        if (savedInstanceState == null) {
            TabItem tabItem = isSatisfied();
            if (tabItem == null) {
                // Without a usable "tab_name" in the activity's Intent, the first tab is the
                // default selection.
                tabItem = tabs.get(0);
            }

            String url = tabItem.resource.url;
            int position = tabs.indexOf(tabItem);

            tabHost.selectTab(position, false);
            selectContent(url);
        }

        // Badge listeners and the callback registration are undone in onDestroyView, so each view
        // lifetime registers exactly once.
        registerTabResources();
        CallbackRegistry.getInstance().register(this);

        UserAccount account = accountInfo;
        if (account != null) {
            account.logout();
        }
    }

    /**
     * First selects the tab named by the Intent, then forwards the same Intent to each child
     * fragment that implements IntentListener; children that do not implement it are skipped.
     */
    @Override
    public void handleIntent(Intent intent) {
        // 处理当前Fragment的Intent
        selectTabByIntent(intent);
        // 将Intent传递到子级TabContent
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments.isEmpty()) {
            return;
        }

        for (Fragment fragment : childFragments) {
            if (!(fragment instanceof IntentListener)) {
                continue;
            }

            ((IntentListener)fragment).handleIntent(intent);
        }
    }

    private void selectTabByIntent(Intent intent) {
        TabItem tab = findTabByIntent(intent);
        if (tab == null) {
            return;
        }

        // Stored before the tab is selected so the page that selectContent shows can receive the
        // extras through takePendingArguments.
        this.intent = intent; // 临时保存Intent用于Fragment初始化
        // 选中特定的tab
        int tabPosition = tabs.indexOf(tab);
        // Read before selectTab so it can be compared with the target; if the target was already
        // current, no page switch happens.
        int last = tabHost.getCurrentItem();
        tabHost.selectTab(tabPosition, true);

        // 如果该Tab已激活, 则直接通知Fragment
        if (tabPosition != last) {
            return;
        }

        // The target tab was already showing, so its page gets the extras directly instead of
        // through selectContent; an Intent with no non-null extras delivers nothing.
        Map<String, Object> args = takePendingArguments();
        if (args == null || args.isEmpty()) {
            return;
        }

        contentManager.deliverArguments(tab.resource.url, args);
    }

    /**
     * Looks up the tab named by the host activity's launch Intent; null when detached or when no
     * tab matches.
     */
    @Nullable
    private TabItem isSatisfied() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        return findTabByIntent(activity.getIntent());
    }

    @Nullable
    private TabItem findTabByIntent(Intent intent) {
        // A null Intent or an empty "tab_name" extra means no tab was requested.
        String name = intent == null ? null : intent.getStringExtra("tab_name");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The name is URL-decoded and then compared with each tab's title, not its URL; for
        // example "Home%20Page" matches a tab titled "Home Page".
        name = Uri.decode(name);

        for (TabItem tab : tabs) {
            if (TextUtils.equals(tab.resource.title, name)) {
                return tab;
            }
        }

        return null;
    }

    /**
     * 注册Tab的资源链接
     */
    private void registerTabResources() {
        for (final TabItem tab : tabs) {
            // Tabs with no initializer or an empty URL get no badge listener at all.
            ContextInitializer initializer = tab.tabInfo.getInitializer();
            if (initializer == null) {
                continue;
            }

            // 监听tab对应的URL
            String url = tab.resource.url;
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            UriDispatcher.UriListener listener = new UriDispatcher.UriListener() {

                @Override
                public void onUriEvent(String uri, @Nullable BadgeInfo badgeInfo) {
                    // Position is read when the event arrives, not when the listener is created,
                    // so it uses whatever index bindViews or syncTabsFromSource last assigned.
                    int position = tab.position;
                    applyTabResource(position, badgeInfo);
                }
            };

            // The listener is registered and stored before the initializer runs, so any badge
            // event raised during initialization already has a receiver.
            UriDispatcher.getInstance().register(url, listener);
            tabResourceListeners.put(tab, listener);
            // 初始化Tab资源
            initializer.initialize(getApplicationContext());
        }
    }

    private void bindViews(View parent) {
        appBarLayout = parent.findViewById(AppResources.AppId.app_bar);
        toolbar = appBarLayout.findViewById(AppResources.AppId.nav_top_bar);
        avatarLayout = parent.findViewById(AppResources.AppId.avatar_layout);
        nickName = parent.findViewById(AppResources.AppId.nick_name);
        expandSearch = parent.findViewById(AppResources.AppId.expand_search);
        accountBadge = parent.findViewById(AppResources.AppId.account_badge);
        noticeBadge = parent.findViewById(AppResources.AppId.notice_badge);
        tabHost = parent.findViewById(AppResources.AppId.bottom_navigation);
        tabHost.setAlpha(0.98f);
        // Tab selection drives page switching, menu refresh and search visibility through
        // tabSelectListener.
        tabHost.setOnSelectChangedListener(tabSelectListener);
        tabBadge = new TabBadgeController(tabHost);
        // The avatar area reports click code 5 to TabReporter alongside onAvatarClicked.
        parent.findViewById(AppResources.AppId.navigation).setOnClickListener(v -> {
            onAvatarClicked();
            TabReporter.reportTabClick(5);
        });

        expandSearch.setOnClickListener((view) -> {
            Router.RouteBuilder builder = Router.getGlobal().withContext(getActivity());
            // The default word goes to the search page only when one has been set; otherwise the
            // search page opens without that extra.
            if (searchDefaultWord != null) {
                builder.withExtra("search_default_word",
                        JSON.toJSONString(searchDefaultWord));
            }
            builder.open("activity://main/stardust-search");
            MyInfoReporter.reportActionbarClick(3);
        });

        // 初始化tabs
        for (int i = 0; i < tabs.size(); ++i) {
            TabItem tab = tabs.get(i);
            // Each tab's position equals its index in tabs, which badge updates rely on to address
            // the right button.
            tab.position = i;
            tabHost.addTab(tab.toTabHostItem());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 同步Tab配置
        syncTabsFromSource();

        // Read after syncing so menu refresh compares against the tab that is current after any
        // rebuild.
        TabItem currentTab = getCurrentTab();
        // 发送统计事件
        boolean reportEnable = MainResourceManager.getInstance().isReportEnabled();
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            TabItem tab = tabs.get(i);
            refreshTabMenu(currentTab, tab);
            // Exposure is reported per tab with its index only when MainResourceManager allows
            // reporting.
            if (reportEnable) {
                MyInfoReporter.reportTabbarSvShow(i, tab.resource.subtitle, tab.resource.badge,
                        tab.resource.type, tab.resource.extra);
            }
        }
    }

    private void refreshTabMenu(@Nullable TabItem currentTab, TabItem tab) {
        List<MenuItemHandler> oldItems = tab.tabInfo.getMenuItems();
        // Tabs without a menu config keep their current handler list; otherwise the handlers are
        // reloaded every time onStart runs.
        if (tab.tabInfo.hasMenuConfig()) {
            tab.tabInfo.loadMenuItems(); // 重新load菜单
            // 只有当前tab刷新，才设置到actionbar中
            if (currentTab == null || currentTab.id == tab.id) {
                // Other tabs reload their handlers silently, and only the current tab (or any tab
                // when none is current) pushes them to the toolbar.
                refreshMenus(oldItems, tab.tabInfo.getMenuItems());
            }
        }
    }

    // 同步tab数据，可能有tab的更新
    private void syncTabsFromSource() {
        // Runs the rebuild only when the source reports new data; otherwise tabs and pages stay as
        // they are.
        if (!tabSource.isDirty()) {
            return;
        }

        List<TabItem> srcTabs = tabSource.getTabs();
        // Collects tabs whose id no longer appears in the source, so their pages can be removed
        // after the swap.
        List<TabItem> removedTabs = new ArrayList<>();
        for (TabItem tab : tabs) {
            boolean found = false;
            for (TabItem srcTab : srcTabs) {
                if (tab.id == srcTab.id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removedTabs.add(tab);
            }
        }

        // The current tab's new index must be found before tabs is replaced, because getCurrentTab
        // searches tabs by URL.
        int last = indexOfTab(getCurrentTab(), srcTabs);
        // Old listeners are removed while tabResourceListeners still maps the old TabItems, which
        // prevents duplicate badge listeners after re-registration.
        unregisterTabResources();
        replaceItems(srcTabs, tabs);
        // 初始化tabs
        List<TabHost.TabItem> tabItems = new ArrayList<>();
        for (int i = 0; i < tabs.size(); ++i) {
            TabItem tab = tabs.get(i);
            tab.position = i;
            tabItems.add(tab.toTabHostItem());
        }

        tabHost.setTabs(tabItems);
        // 同步Tab, 先清理缓存的Tab
        contentManager.clearPages();
        // After clearPages, pages of removed tabs are dropped explicitly, then every current tab's
        // page is added again by URL.
        for (TabItem removedTab : removedTabs) {
            contentManager.removePage(removedTab.tabInfo.getPageClass());
        }

        for (TabItem tab : tabs) {
            contentManager.addPage(tab.resource.url, tab.tabInfo.getPageClass());
        }

        registerTabResources();
        tabHost.setCurrentItem(last);
        // Shows the page of the tab that was current before the sync, or the first tab if that tab
        // was removed.
        selectContent(srcTabs.get(last).resource.url);
    }

    /**
     * Returns the position in srcTabs of the tab with the same id as selected, falling back to 0;
     * for ids [A, B, C] and selected B it returns 1.
     */
    private int indexOfTab(@Nullable TabItem selected, List<TabItem> srcTabs) {
        int index;
        if (selected != null) {
            final int size = srcTabs.size();
            for (index = 0; index < size; index++) {
                TabItem srcTab = srcTabs.get(index);
                if (srcTab.id == selected.id) {
                    break;
                }
            }
            // The loop ends with index equal to size when no id matched, so that case also maps to
            // 0.
            if (index >= size) {
                index = 0;
            }
        } else {
            index = 0;
        }
        return index;
    }

    private void onAvatarClicked() {
        FragmentActivity activity = getActivity();
        // The click does nothing unless the host activity implements ColorSwitchable.
        if (activity instanceof ColorSwitchable) {
            ((ColorSwitchable) activity).hide();
            UmengEventReporter.reportEvent(activity, "actionbar_face_click");
            InfoEyesManager.reportDeprecatedStatic("myth_click");
        }
    }

    /**
     * Tab切换监听器
     */
    private TabHost.OnTabSelectListener tabSelectListener = new TabHost.OnTabSelectListener() {
        @Override
        public void onTabSelected(int index, View view) {
            // The view's id is matched against TabItem ids; when no tab matches, only onTabChanged
            // is notified.
            int tabId = view.getId();
            TabItem tab = findTabById(tabId);
            if (tab == null) {
                onTabChanged(index, view);
                return;
            }
            String name = tab.resource.url;
            // Captured before selectContent changes the page, so oldItems belong to the tab being
            // left.
            TabItem last = getCurrentTab();
            selectContent(name);
            // The old handlers let refreshMenus run their onPrepareMenu on the cleared toolbar
            // menu before the new tab's handlers create their items.
            List<MenuItemHandler> oldItems = last == null ? null : last.tabInfo.getMenuItems();
            refreshMenus(oldItems, tab.tabInfo.getMenuItems()); // 重置子类菜单
            updateSearchVisibility(tab);
            onTabChanged(index, view);
            appBarLayout.setExpanded(true, false);
            MyInfoReporter.reportTabbarSvClick(index, tab.resource.subtitle, tab.resource.badge,
                    tab.resource.type, tab.resource.extra);
        }

        @Override
        public void onTabReselected(int index, View view) {
            // Scrolls the current page back to the top on reselect; without a page, fragment or
            // scroll target, nothing happens.
            TabContentManager.CurrentPage currentPage = contentManager.getCurrentPage();
            if (currentPage == null || currentPage.getFragment() == null
                    || currentPage.getFragment().getScrollTarget() == null) {
                return;
            }

            appBarLayout.setExpanded(true, false);
            // 双击tab时回到顶部
            currentPage.getFragment().getScrollTarget().scrollToTop();
        }
    };

    /**
     * Tab选中时触发
     */
    protected void onTabChanged(int index, View view) { }

    private void setupContent(@Nullable Bundle savedInstanceState) {
        // Pages live in the child fragment manager, inside the view with the content id.
        contentManager = new TabContentManager(AppResources.AppId.content, getChildFragmentManager());
        for (TabItem tab : tabs) {
            // 初始化
            String name = tab.resource.url;
            contentManager.addPage(name, tab.tabInfo.getPageClass());
        }

        // Runs after every page is registered so saved state can map back to known page names.
        contentManager.restoreState(savedInstanceState);
    }

    /**
     * Turns the pending Intent's extras into a map, dropping null values; extras {a=1, b=null}
     * yield {a=1}. Returns null when there is no pending Intent or no extras.
     */
    private Map<String, Object> takePendingArguments() {
        Map<String, Object> args = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> keySet = extras.keySet();
                if (keySet != null && !keySet.isEmpty()) {
                    args = new HashMap<>();
                    for (String key : keySet) {
                        Object value = extras.get(key);
                        if (value != null) {
                            args.put(key, value);
                        }
                    }
                }
            }

            // Cleared even when no extras were found, so one Intent is consumed by exactly one
            // page switch.
            intent = null;
        }

        return args;
    }

    private void selectContent(String name) {
        // Any extras pending from an Intent go to the page being shown and are consumed by this
        // call.
        Map<String, Object> args = takePendingArguments();
        contentManager.showPage(name, args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onViewCreated so the toolbar is populated only after the host
        // activity exists.
        updateToolbarAvatar();
        TabItem tab = getCurrentTab();
        if (tab != null) {
            refreshMenus(null, tab.tabInfo.getMenuItems());
            updateSearchVisibility(tab);
        }
    }

    private void refreshMenus(@Nullable List<MenuItemHandler> oldItems, @Nullable List<MenuItemHandler> newItems) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        Menu menu = toolbar.getMenu();
        if (menu == null) {
            return;
        }

        // The menu is cleared first, then old handlers prepare the empty menu, then the new
        // handlers inflate their items.
        menu.clear();
        if (oldItems != null) {
            for (MenuItemHandler item : oldItems) {
                item.onPrepareMenu(menu);
            }
        }

        MenuInflater menuInflater = getActivity().getMenuInflater();
        inflateMenus(newItems, menu, menuInflater);
        // The fragment is set as the listener again after each rebuild, so toolbar items route to
        // onMenuItemClick.
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Each handler adds its items to menu, then every item in the menu gets its action view wired
     * to onMenuItemClick.
     */
    public final void inflateMenus(@Nullable List<MenuItemHandler> handlers, Menu menu, MenuInflater menuInflater) {
        // 将菜单设置到actionbar上
        if (handlers == null) {
            return;
        }

        for (MenuItemHandler item : handlers) {
            item.onCreateMenu(menu, menuInflater);
        }

        // Walks the whole menu after inflation, which includes items from all handlers, not just
        // the last one.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            bindMenuItemClick(item);
        }
    }

    /**
     * Clicks on an item's action view do not reach the toolbar's menu listener, so they are
     * forwarded to onMenuItemClick here; items without an action view are skipped.
     */
    private void bindMenuItemClick(MenuItem item) {
        if (item == null || item.getActionView() == null) {
            return;
        }
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(item);
            }
        });
    }

    /**
     * Dispatches to the current tab's handlers whose id matches the item; the first one that
     * returns true ends the search, and false means no handler consumed it.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final TabItem tab = getCurrentTab();
        if (tab == null) {
            return false;
        }

        List<MenuItemHandler> handlers = tab.tabInfo.getMenuItems();
        if (handlers != null) {
            int itemId = item.getItemId();
            for (MenuItemHandler handler : handlers) {
                if (handler.getItemId() != itemId) {
                    continue;
                }

                if (handler.onMenuItemSelected(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void setSearchWord(@Nullable SearchDefaultWord data) {
        searchDefaultWord = data;
        // The hint shows data.show only when isShowFront is true; otherwise it is blanked, but the
        // word is still kept for the search click.
        if (data != null && data.isShowFront()) {
            setSearchHint(data.show);
        } else {
            setSearchHint("");
        }
    }

    protected void setSearchHint(@Nullable CharSequence hint) {
        if (expandSearch != null) {
            expandSearch.setText(hint);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page state that restoreState reads back in setupContent.
        contentManager.saveState(outState);
    }

    @Override
    public void onDestroyView() {
        // Resets the host color to the theme's primary color before the view goes away.
        applyPrimaryColor();
        super.onDestroyView();
        CallbackRegistry.getInstance().unregister(this);
        removeMenuItems();
        // Removes the badge listeners added in onViewCreated or by syncTabsFromSource.
        unregisterTabResources();
        UserAccount account = accountInfo;
        if (account != null) {
            account.refresh();
        }
    }

    /**
     * Unregisters every stored listener under its tab's URL, skipping empty URLs, then empties the
     * map so a later registerTabResources starts fresh.
     */
    private void unregisterTabResources() {
        for (TabItem tab : tabResourceListeners.keySet()) {
            String url = tab.resource.url;
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            UriDispatcher.UriListener listener = tabResourceListeners.get(tab);
            UriDispatcher.getInstance().unregister(url, listener);
        }

        tabResourceListeners.clear();
    }

    /**
     * Lets the current tab's handlers prepare the toolbar menu as the view is destroyed; it does
     * nothing when there is no current tab or no handler list.
     */
    private void removeMenuItems() {
        TabItem tab = getCurrentTab();
        if (tab == null) {
            return;
        }

        List<MenuItemHandler> handlers = tab.tabInfo.getMenuItems();
        if (handlers == null) {
            return;
        }

        for (MenuItemHandler handler : handlers) {
            handler.onPrepareMenu(toolbar.getMenu());
        }
    }

    @Nullable
    private TabItem findTabById(@IdRes int id) {
        for (TabItem tab : tabs) {
            if (tab.id == id) {
                return tab;
            }
        }

        return null;
    }

    @Nullable
    private TabItem findTabByName(@Nullable String name) {
        for (TabItem tab : tabs) {
            if (TextUtils.equals(name, tab.resource.url)) {
                return tab;
            }
        }

        return null;
    }

    @Nullable
    private TabItem getCurrentTab() {
        // Null before setupContent has run, for example when menu callbacks arrive early.
        if (contentManager == null) {
            return null;
        }

        TabContentManager.CurrentPage page = contentManager.getCurrentPage();
        if (page == null) {
            return null;
        }

        // The page name is the tab's URL, so the tab is found by matching resource.url.
        String key = contentManager.getPageName(page.getFragment());
        return findTabByName(key);
    }

    public final void updateToolbarAvatar() {
        UserAccount account = accountInfo;
        // Nothing is updated until bindViews has run and an account object exists.
        if (accountBadge == null || account == null) {
            return;
        }

        accountBadge.setVisibility(account.isLoggedIn() ? View.VISIBLE : View.GONE);
        noticeBadge.setVisibility(account.isSuspended() ? View.VISIBLE : View.GONE);
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            String userName = account.getUserName();
            OfficialVerify official = account.getOfficialVerify();

            // The avatar and verify mark are set only when the user name differs from the cached
            // one, which skips a reload on each call.
            if (avatarUrl == null || !TextUtils.equals(avatarUrl, userName)) {
                avatarUrl = userName;
                avatarLayout.displayAvatar(avatarUrl, AppResources.AppDrawable.bili_default_avatar, AppResources.AppDrawable.bili_default_avatar);
                avatarLayout.setVerify(official, VerifyAvatarFrameLayout.VSize.SMALL);
                BLog.dfmt("home.main.base", "syncToolBarAvatar-> avatar(%s)", avatarUrl);
            }
        } else {
            // The cache is reset so the next logged-in call always reloads the avatar.
            avatarUrl = null;
            avatarLayout.setAvatarResource(AppResources.AppDrawable.bili_default_avatar);
            avatarLayout.setVerifyImgVisibility(View.GONE);
        }
    }

    /**
     * Checks the current tab after a 20 ms delay on the app bar's queue.
     */
    @Override
    public void onEvent() {
        // 延迟检查当前Tab后再应用主题色
        appBarLayout.postDelayed(() -> {
            // The fragment may have been detached while the delayed task waited.
            if (isAdded()) {
                applyStatusBarIfNeeded();
            }
        }, 20);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    private void updateSearchVisibility(@Nullable TabItem tab) {
        if (tab == null) {
            return;
        }

        boolean hasSearch = tab.tabInfo.isSearchEnabled();
        boolean showTitle = tab.tabInfo.isVisible();
        // Search takes priority over the title; a tab with neither enabled hides both views.
        if (hasSearch) {
            expandSearch.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.GONE);
        } else if (showTitle) {
            expandSearch.setVisibility(View.GONE);
            nickName.setVisibility(View.VISIBLE);
            nickName.setText(tab.getTitle());
        } else { // 都不显示
            expandSearch.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
        }
    }

    private void applyStatusBarIfNeeded() {
        TabItem tab = getCurrentTab();
        // Only tabs marked pinned reset the host to the primary color.
        if (tab != null && tab.tabInfo.isPinned()) {
            applyPrimaryColor();
        }
    }

    /**
     * Links a BottomTab to the page config the Router returns for its URL; id is the URL's hash,
     * so tabs with the same URL share an id.
     */
    public static final class TabItem {
        private BottomTab resource;
        private PageConfigHolder tabInfo;
        private int position;
        private int id;

        public TabItem(@Nullable Activity activity, @NonNull BottomTab resource) {
            // The same id is given to the TabHost item in toTabHostItem, and findTabById and
            // syncTabsFromSource match tabs on it.
            this.id = resource.url.hashCode();
            this.resource = resource;
            // The Router result is cast directly and may be null; hasTabInfo reports whether a
            // config was found.
            this.tabInfo = (PageConfigHolder) Router.getGlobal()
                    .withContext(activity)
                    .get(this.resource.url);
        }

        public boolean hasTabInfo() {
            return tabInfo != null;
        }

        @Nullable
        public String getTitle() {
            // A tab whose config is not visible has no title, so null is passed to the title view.
            return tabInfo.isVisible() ? resource.title : null;
        }

        public TabHost.TabItem toTabHostItem() {
            TabHost.TabItem item = new TabHost.TabItem();
            item.id = id;
            item.title = resource.title;
            // A local icon is optional; the default and selected icon URLs are always copied.
            if (resource.icon != null) {
                item.icon = resource.icon.getDrawable();
            }

            item.iconUrl = resource.defaultIconUrl;
            item.selectedIconUrl = resource.selectedIconUrl;
            return item;
        }
    }

    private void applyPrimaryColor() {
        Activity activity = getActivity();
        ColorSwitchable callback = getHostCallback();
        if (activity == null || callback == null) {
            return;
        }

        callback.setColor(ThemeUtils.getThemeAttrColor(activity, AppResources.AppAttr.colorPrimary));
    }

    private void applyTabResource(int tabPosition, @Nullable BadgeInfo badgeInfo) {
        // A null badge or the EMPTY constant hides the badge at that position; tabBadge is null
        // until bindViews has run.
        if (badgeInfo == null || badgeInfo == BadgeInfo.EMPTY) {
            clearTabResource(tabPosition);
            return;
        }

        if (tabBadge != null) {
            tabBadge.showBadge(tabPosition, badgeInfo);
        }
    }

    private void clearTabResource(int position) {
        if (tabBadge != null) {
            tabBadge.hideBadge(position);
        }
    }

    @Nullable
    private ColorSwitchable getHostCallback() {
        Activity activity = getActivity();
        if (activity instanceof ColorSwitchable) {
            return (ColorSwitchable) activity;
        }

        return null;
    }

    protected abstract TabSource createTabSource();

    protected abstract UserAccount createAccountInfo();

    /**
     * getTabs is read in onCreate and again in syncTabsFromSource whenever isDirty returns true.
     */
    public interface TabSource {
        List<TabItem> getTabs();
        boolean isDirty();
    }
}
