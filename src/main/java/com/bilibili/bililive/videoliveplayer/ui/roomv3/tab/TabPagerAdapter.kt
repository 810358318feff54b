/*
 * Concrete pager adapter over a mutable list of TabItem pages, where each page makes its own
 * fragment and title. The base class callbacks map directly onto that list by index and equality.
 * setPages, insertPage and addPage change the list and then call notifyDataSetChanged, which lets
 * the base class move or drop fragments whose page changed place.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

class TabPagerAdapter(private val context: Context, fragmentManager: FragmentManager) :
    TabFragmentPagerAdapter<TabPagerAdapter.TabItem>(fragmentManager) {

    /**
     * tabType identifies the kind of tab and is read back through getPageType.
     */
    interface TabItem {
        fun createFragment(): Fragment
        fun getTitle(context: Context): CharSequence
        val tabType: Int
    }

    private val pages = mutableListOf<TabItem>()

    fun setPages(list: List<TabItem>) {
        pages.clear()
        pages.addAll(list)
        notifyDataSetChanged()
    }

    fun insertPage(index: Int, page: TabItem) {
        // A page equal to one already present is ignored, so adding the same tab twice keeps one
        // copy and sends no change notice.
        if (!pages.contains(page)) {
            pages.add(index, page)
            notifyDataSetChanged()
        }
    }

    fun addPage(page: TabItem) {
        insertPage(pages.size, page)
    }

    override fun createFragment(position: Int): Fragment = pages[position].createFragment()

    fun getPage(position: Int): TabItem? {
        return pages[position]
    }

    fun isSamePage(item1: TabItem?, item2: TabItem?): Boolean {
        return item1 == item2
    }

    fun indexOfPage(page: TabItem?) = pages.indexOf(page)

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence? =
        if (pages.size <= position) "" else pages[position].getTitle(context)

    fun requirePage(position: Int): TabItem = pages[position]

    fun getPageType(position: Int): Int = requirePage(position).tabType

    override fun findPosition(item: TabItem?): Int {
        return indexOfPage(item)
    }

    override fun areItemsEqual(item1: TabItem?, item2: TabItem?): Boolean {
        return isSamePage(item1, item2)
    }

    override fun getItemData(position: Int): TabItem? {
        return getPage(position)
    }
}
