package com.bilibili.lib.fasthybrid.container;

import com.bilibili.lib.fasthybrid.JumpParam;

/** A page container with the app's tab bar: one page a tab. */
public interface TabPageContainer extends PageContainer {
    /** The tabs' page urls, in order. */
    String[] getTabUrls();

    /** Shows the tab of the page (the tab at the index, if it is one). */
    void navigateToTab(JumpParam jumpParam, int tabIndex);
}
