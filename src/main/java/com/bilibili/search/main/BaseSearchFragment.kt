package com.bilibili.search.main

import com.bilibili.lib.ui.BaseFragment

/**
 * A page of the search screen under its search bar (the results): told when the search input
 * shows over it (visible) or goes away so that the page is read.
 */
abstract class BaseSearchFragment : BaseFragment() {

    open fun onSearchVisibilityChanged(visible: Boolean) {
    }
}
