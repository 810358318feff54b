package com.bilibili.lib.fasthybrid.container;

import com.bilibili.lib.fasthybrid.JumpParam;
import com.bilibili.lib.fasthybrid.packages.SATabBar;

/** A page container with the app's tab bar: one page a tab. */
public interface TabPageContainer extends PageContainer {
    /** The tabs' page urls, in order. */
    String[] getTabUrls();

    /** Shows the tab of the page (the tab at the index, if it is one). */
    void navigateToTab(JumpParam jumpParam, int tabIndex);

    /** Whether the page shown is one of the tabs. */
    boolean isTabPage();

    /** Where the tab bar is: its position ("bottom" or "top"). */
    String getTabBarKey();

    void setTabBarVisible(boolean visible, boolean animate);

    /** Shows the tab bar's new items and style. */
    void updateTabBar(SATabBar tabBar);
}
