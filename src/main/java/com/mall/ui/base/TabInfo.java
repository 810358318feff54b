package com.mall.ui.base;

/**
 * A tab of a mall page's pager: its title and its page.
 */
public class TabInfo<T> {

    public final String title;
    public final T fragment;

    public TabInfo(String title, T fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
