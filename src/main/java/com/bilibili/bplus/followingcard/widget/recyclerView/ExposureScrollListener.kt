/*
 * Reports ad exposure for visible cards through AdReporter once the list comes to rest, and
 * cancels pending reports as soon as dragging or settling starts. Reporting is off until
 * setEnabled(true) is called.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class ExposureScrollListener : RecyclerView.OnScrollListener() {

    private var enabled: Boolean = false
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private var scrollState: Int = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollState = newState
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> reportExposure(recyclerView)
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> AdReporter.cancelReports()
        }
    }

    private fun reportExposure(recyclerView: RecyclerView) {
        if (!enabled) {
            return
        }
        // Returns without reporting when the layout manager is not a LinearLayoutManager.
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        for (i in first..last) {
            val holder = recyclerView.findViewHolderForLayoutPosition(i)
            if (holder != null) {
                // Card data is read from the tag stored on the item view. Views without a
                // FollowingCard tag are skipped.
                val card = holder.itemView.getTag(FollowingCardR.FollowingId.viewholder_data)
                if (card is FollowingCard<*>) {
                    val goodsLocIAdReportInfo = card.parseAttribute.goodsLocIAdReportInfo
                    if (goodsLocIAdReportInfo != null) {
                        AdReporter.reportWhenVisible(holder.itemView, goodsLocIAdReportInfo)
                    }
                    // Only view type 4301 and its negative value also report the goods report
                    // info, in addition to the location report info that every card checks.
                    if (holder.itemViewType == 4301 ||
                            holder.itemViewType == -4301) {
                        val goodsIAdReportInfo = card.parseAttribute.goodsIAdReportInfo
                        if (goodsIAdReportInfo != null) {
                            AdReporter.reportWhenVisible(holder.itemView, goodsIAdReportInfo)
                        }
                    }
                }
            }
        }
    }
}
