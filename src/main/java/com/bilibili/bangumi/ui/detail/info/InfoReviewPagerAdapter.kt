/*
 * Supplies the pages of the info/review sheet: a BangumiInfoFragment at position 0 and, only when
 * allowReview is true, a ReviewFragment at position 1. It keeps references to both pages, so the
 * hosting fragment can scroll the info page, refresh the review page and mark the review page
 * visible without looking them up. Each forwarding method does nothing until its page has been
 * created or restored.
 */
package com.bilibili.bangumi.ui.detail.info

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import app.player.R

import com.bilibili.base.BiliContext
import com.bilibili.bangumi.ui.detail.review.ReviewFragment

class InfoReviewPagerAdapter(fragmentManager: FragmentManager?, private val allowReview: Boolean)
    : FragmentPagerAdapter(fragmentManager) {
    private var infoFragment: BangumiInfoFragment? = null
    private var reviewFragment: ReviewFragment? = null

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
     * position. After a restore, instantiateItem sets these fields from the restored fragments.
     */
    override fun getItem(postion: Int): Fragment {
        // Any position other than 0 yields a ReviewFragment, and getCount keeps that to position
        // 1.
        return if (postion == 0) {
            BangumiInfoFragment().apply {
                infoFragment = this@apply
            }
        } else {
            ReviewFragment().apply {
                reviewFragment = this
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        when (fragment) {
            is BangumiInfoFragment -> infoFragment = fragment
            is ReviewFragment -> reviewFragment = fragment
        }
        return fragment
    }

    override fun getCount(): Int {
        // allowReview is fixed at construction, so the tab count never changes for this adapter.
        return if (allowReview) 2 else 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            // Falls back to fixed Chinese titles when no application context is available.
            0 -> BiliContext.application()?.getString(R.string.bangumi_tab_info) ?: "详情"
            1 -> BiliContext.application()?.getString(R.string.bangumi_tab_review) ?: "点评"
            else -> ""
        }
    }

    fun refreshReview() {
        reviewFragment?.refresh()
    }

    fun refreshInfo() {
        infoFragment?.scrollToTop()
    }

    fun setReviewVisible(visible: Boolean) {
        reviewFragment?.setVisibleToUser(visible)
    }

    companion object {}
}
