/*
 * Hosts a bottom sheet with an info tab and, when the current season allows reviews, a review tab.
 * It reads the season from the activity-scoped BangumiDetailViewModel. The companion's helpers
 * find the single instance by the tag "BangumiInfoReviewFragment": showInfoReview adds it with a
 * slide-in only if it is absent, and hideInfoReview plays a slide-out on its view and removes it
 * when that animation ends. onCreate must set allowReview before onViewCreated builds the pager,
 * since the flag fixes the page count and tab styling. Tab and page listeners report analytics and
 * forward refresh and visibility changes to InfoReviewPagerAdapter.
 */
package com.bilibili.bangumi.ui.detail.info

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import app.player.AnalyticsUtils
import app.player.R

import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel
import com.bilibili.lib.ui.BaseFragment

import tv.danmaku.bili.widget.PagerSlidingTabStrip

class InfoReviewFragment : BaseFragment(), View.OnClickListener {

    private var tabStrip: PagerSlidingTabStrip? = null
    private var viewPager: ViewPager? = null
    private var closeButton: ImageView? = null
    /**
     * Set only in onCreate, so rights that load later do not change the tabs while this fragment
     * lives.
     */
    private var allowReview = false
    private var pagerAdapter: InfoReviewPagerAdapter? = null
    private var viewModel: BangumiDetailViewModel? = null

    companion object InfoReviewHelper {
        /**
         * A second call while the sheet is attached does nothing. commitNowAllowingStateLoss runs
         * the add at once, so a following findFragmentByTag already sees it, and it does not throw
         * after state is saved.
         */
        fun showInfoReview(fm: FragmentManager, @IdRes containerId: Int) {
            val fragment = fm.findFragmentByTag("BangumiInfoReviewFragment")
            if (fragment == null) {
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                        .add(containerId, InfoReviewFragment(), "BangumiInfoReviewFragment")
                        .commitNowAllowingStateLoss()
            }
        }

        /**
         * The sheet stays attached until the animation ends; if the fragment has no view, no
         * animation starts and the listener never removes it.
         */
        fun hideInfoReview(activity: Activity?) {
            if (activity != null && activity is FragmentActivity) {
                val fm: FragmentManager? = activity.supportFragmentManager
                val fragment = fm?.findFragmentByTag("BangumiInfoReviewFragment")
                if (fragment != null) {
                    val anim = AnimationUtils.loadAnimation(activity, R.anim.bangumi_bottom_out)
                    anim.setAnimationListener(RemoveFragmentListener(activity, fragment))
                    fragment.view?.startAnimation(anim)
                }
            }
        }

        /**
         * Does nothing if the sheet is not present, so it only switches tabs on a sheet already
         * shown.
         */
        fun selectReviewTabIn(activity: Activity?) {
            if (activity != null && activity is FragmentActivity) {
                val fm: FragmentManager? = activity.supportFragmentManager
                val fragment = fm?.findFragmentByTag("BangumiInfoReviewFragment")
                if (fragment != null && fragment is InfoReviewFragment) {
                    fragment.selectReviewTab()
                }
            }
        }

        /**
         * A true result means hiding has started, letting the caller treat the event as handled;
         * the removal itself completes later, after the animation.
         */
        fun dismissIfVisible(activity: Activity?): Boolean {
            if (activity != null && activity is FragmentActivity) {
                val fm: FragmentManager? = activity.supportFragmentManager
                val fragment = fm?.findFragmentByTag("BangumiInfoReviewFragment")
                if (fragment != null && fragment.isVisible) {
                    hideInfoReview(activity)
                    return true
                }
            }
            return false
        }

        /**
         * Fragment.isVisible needs the fragment added, not hidden and its view attached and shown,
         * so a sheet in the middle of its slide-out still counts.
         */
        fun isInfoReviewVisible(activity: Activity?): Boolean {
            if (activity != null && activity is FragmentActivity) {
                val fm: FragmentManager? = activity.supportFragmentManager
                val fragment = fm?.findFragmentByTag("BangumiInfoReviewFragment")
                if (fragment != null && fragment.isVisible) {
                    return true
                }
            }
            return false
        }

        // Removes the fragment once its slide-out animation has finished.
        private class RemoveFragmentListener(val activity: Activity, val fragment: Fragment) : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            /**
             * The cast holds because hideInfoReview only builds this listener for a
             * FragmentActivity; commitAllowingStateLoss avoids an exception if the animation ends
             * after state is saved.
             */
            override fun onAnimationEnd(animation: Animation?) {
                val fm: FragmentManager? = (activity as FragmentActivity).supportFragmentManager
                fm?.beginTransaction()?.remove(fragment)?.commitAllowingStateLoss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(BangumiDetailViewModel::class.java)
            // Comparing with true maps a null season, rights or flag to false, so the review tab
            // is off unless the rights say otherwise.
            allowReview = viewModel?.currentSeason?.rights?.allowReview == true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bangumi_fragment_info_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabStrip = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewpager)
        closeButton = view.findViewById(R.id.iv_close)
        setupListeners()

        // childFragmentManager makes the pages children of this fragment, so they go away when the
        // sheet is removed.
        pagerAdapter = InfoReviewPagerAdapter(childFragmentManager, allowReview)
        viewPager?.adapter = pagerAdapter
        tabStrip?.setViewPager(viewPager)

        // With a single tab, the indicator is painted white and a single-tab text style is
        // applied.
        if (!allowReview) {
            tabStrip?.setIndicatorColorResource(R.color.white)
            tabStrip?.setTabTextAppearance(R.style.BangumiReviewTabSingleStyle)
        }
    }

    private fun setupListeners() {
        closeButton?.setOnClickListener(this)

        // Fires when the user switches tabs; position 0 is info and 1 is review, matching the
        // adapter's page order.
        tabStrip?.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val seasonType: String? = viewModel?.currentSeason?.seasonType?.toString()
                val seasonId: String? = viewModel?.currentSeason?.seasonId
                if (position == 0) {
                    AnalyticsUtils.reportEvent("pgc.pgc-video-detail.review-detail.info-tab.click", seasonType, seasonId)
                } else if (position == 1) {
                    AnalyticsUtils.reportEvent("pgc.pgc-video-detail.info-detail.review-tab.click", seasonType, seasonId)
                }
            }
        })

        // Tapping the tab that is already selected reloads the review page or scrolls the info
        // page back to its top.
        tabStrip?.setOnPageReselectedListener(object : PagerSlidingTabStrip.OnPageReselectedListener {
            override fun onPageReselected(position: Int) {
                val seasonType: String? = viewModel?.currentSeason?.seasonType?.toString()
                val seasonId: String? = viewModel?.currentSeason?.seasonId
                if (position == 1) {
                    AnalyticsUtils.reportEvent("pgc.pgc-video-detail.review-detail.review-tab.click", seasonType, seasonId)
                    pagerAdapter?.refreshReview()
                } else if (position == 0) {
                    AnalyticsUtils.reportEvent("pgc.pgc-video-detail.info-detail.info-tab.click", seasonType, seasonId)
                    pagerAdapter?.refreshInfo()
                }
            }
        })

        // Registered on the pager itself, so review visibility follows every page change,
        // including the programmatic switch in selectReviewTab.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    pagerAdapter?.setReviewVisible(false)
                } else if (position == 1) {
                    pagerAdapter?.setReviewVisible(true)
                }
            }
        })
    }

    /**
     * Reached through selectReviewTabIn. The click is reported even when reviews are off; the
     * pager then stays on the info tab because page 1 does not exist.
     */
    private fun selectReviewTab() {
        val seasonType: String? = viewModel?.currentSeason?.seasonType?.toString()
        val seasonId: String? = viewModel?.currentSeason?.seasonId
        AnalyticsUtils.reportEvent("pgc.pgc-video-detail.info-detail.review.click", seasonType, seasonId)

        if (allowReview) {
            viewPager?.setCurrentItem(1, true)
        }
    }

    /**
     * Only the close button is handled, and it slides the sheet out through the same helper that
     * outside callers use.
     */
    override fun onClick(v: View?) {
        when (v) {
            closeButton -> InfoReviewHelper.hideInfoReview(activity)
        }
    }

}
