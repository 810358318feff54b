package com.bilibili.search.main

import android.support.v4.app.Fragment

/**
 * The search page's shared state: its discover and result fragments, and the page that hears
 * the search bar's input (keys before the input method, query changes and submits).
 */
object CameraConfigManager {
    var discoverFragment: Fragment? = null
    var resultFragment: Fragment? = null
    var searchInputListener: BiliMainSearchActivity? = null
}
