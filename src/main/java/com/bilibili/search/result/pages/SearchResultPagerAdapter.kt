package com.bilibili.search.result.pages

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

/** The search results' tabs: each tab's page as its route makes it, titled with the tab's name. */
class SearchResultPagerAdapter(fm: FragmentManager, private var pages: List<BiliMainSearchResultPage>?) :
        FragmentStatePagerAdapter(fm) {

    fun setPages(pages: List<BiliMainSearchResultPage>?) {
        this.pages = pages
    }

    /** The page of the tab at position, if its route made one. */
    fun getFragment(position: Int): Fragment? = pages?.getOrNull(position)?.fragment

    override fun getItem(position: Int): Fragment = getFragment(position) ?: Fragment()

    override fun getCount(): Int = pages?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? = pages?.getOrNull(position)?.title

    /** New pages replace the old ones on each search. */
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
}
