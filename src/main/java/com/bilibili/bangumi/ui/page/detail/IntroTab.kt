/*
 * Supplies the intro page of the pager. The fragment must be assigned from outside before the
 * pager asks for it, or getFragmentFactory throws IllegalStateException. detachFragment removes
 * whatever fragment the pager attached under this item's tag and clears the reference, so it must
 * be set again before the next request.
 */
package com.bilibili.bangumi.ui.page.detail

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2

class IntroTab(private val context: FragmentActivity) : ItemPagerAdapter2.PageItem {
    private val fragmentManager: FragmentManager = context.supportFragmentManager

    var fragment: BangumiDetailFragment? = null

    override fun getTitle4(context: Context): CharSequence {
        return context.getString(ResourceIds2.Strings.bangumi_detail_tab_title_intro)
    }

    override fun getId(): Int {
        return 1
    }

    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory {
        return fragment ?: throw IllegalStateException("BangumiDetailFragment should not be null")
    }

    fun detachFragment() {
        // The lookup replaces the field, so it ends null whether or not a fragment was found.
        fragment = fragmentManager.findFragmentByTag(ItemPagerAdapter2.makeFragmentTag(ResourceIds2.Id.pager, this)) as BangumiDetailFragment?
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment!!)
                    .commitNowAllowingStateLoss()
            fragment = null
        }
    }

}
