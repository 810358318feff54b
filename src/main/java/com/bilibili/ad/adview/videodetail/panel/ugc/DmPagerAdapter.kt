/*
 * Binds Dm items to an AdViewPager and ties a circle indicator to that pager. Selecting a page
 * works out whether the item's card has button text, stores the result in buttonShow and reports
 * the item through listener.show. bindItem and unbindItem pass the item at an index, with a url,
 * to hideWithText and showWithText.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc

import android.support.v4.view.ViewPager
import app.player.AdBannerAdapter
import app.player.FeedItemValidator
import app.player.ViewPagerPanel
import com.bilibili.ad.adview.videodetail.panel.model.Dm
import com.bilibili.ad.adview.widget.AdCircleIndicator
import com.bilibili.ad.adview.widget.AdViewPager

/**
 * Pages and the indicator follow the order of items; the page position is used directly as
 * the list index.
 */
class DmPagerAdapter(items: List<Dm>?) : AdBannerAdapter<Dm>(items) {

    /**
     * A new DetailAdapter gets the shared items before it is set on the pager. The page listener
     * is added before setViewPager links the indicator.
     */
    override fun bindViews(tAbsDetailPanel: ViewPagerPanel<Dm>,
                           adViewPager: AdViewPager,
                           adCircleIndicator: AdCircleIndicator) {
        val detailAdapter = DetailAdapter(tAbsDetailPanel)
        detailAdapter.setItems(items)
        adViewPager.adapter = detailAdapter
        adViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // An item without a card is skipped: buttonShow is left as it was and show is not
            // called. The position must lie inside items.
            override fun onPageSelected(position: Int) {
                if (!items.isNullOrEmpty()) {
                    val dm = items!![position]
                    if (dm.card != null) {
                        dm.buttonShow = FeedItemValidator.hasButtonText(dm.card!!.button)
                        listener?.show(dm)
                    }
                }
            }
        })
        adCircleIndicator.setViewPager(adViewPager)
    }

    /**
     * Does nothing when items are null or empty. Otherwise the index must be in range.
     */
    override fun bindItem(index: Int, url: String) {
        if (!items.isNullOrEmpty()) {
            listener?.hideWithText(items!![index], url)
        }
    }

    /**
     * Works the other way round from bindItem: unbinding an item calls showWithText.
     */
    override fun unbindItem(index: Int, url: String) {
        if (!items.isNullOrEmpty()) {
            listener?.showWithText(items!![index], url)
        }
    }
}
