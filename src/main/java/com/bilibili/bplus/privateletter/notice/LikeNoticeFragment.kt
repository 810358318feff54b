/*
 * Loads like notices page by page and flattens each response into the adapter's items. A non-empty
 * latest group gets marker 1 and titleType 1. A non-empty total group gets titleType 2 and is
 * preceded by marker 2 only when a latest group came first. A refresh requests cursor 0/0, while
 * later pages pass the inherited cursor id and time. It also supplies page tracking values and
 * shows a guide view on each refresh.
 */
package com.bilibili.bplus.privateletter.notice

import android.os.Bundle
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bplus.privateletter.comment.api.NoticeApi
import com.bilibili.bplus.privateletter.model.LikeNoticeResponse
import com.bilibili.bplus.privateletter.model.PagedResponse
import com.bilibili.bplus.privateletter.widget.LikeReceiveGuideView
import java.util.LinkedList

class LikeNoticeFragment : NoticeListFragment(), TrackablePage {

    /**
     * Created on first use, which needs the fragment to be attached for context.
     */
    val imGuideView by lazy { LikeReceiveGuideView(context!!) }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh starts from cursor id and time 0; later loads fall back to 0 when there is
            // no cursor yet.
            NoticeApi.fetchLikeNotices(0, 0, NoticePageCallback(true))
        } else {
            NoticeApi.fetchLikeNotices(
                cursor?.cursorId ?: 0L,
                cursor?.cursorTime ?: 0L,
                NoticePageCallback(false)
            )
        }
    }

    /**
     * Example: 2 latest and 3 total rows give [1, L1, L2, 2, T1, T2, T3] with latestPosition 2,
     * which is the index of L2.
     */
    override fun onDataLoaded(response: PagedResponse) {
        if (response is LikeNoticeResponse && adapter is LikeNoticeAdapter) {
            val dataList: MutableList<Any> = LinkedList()
            var latestContainsData = false
            if (response.latest != null && response.latest!!.items != null && !response.latest!!.items!!.isEmpty()) {
                dataList.add(1)
                for (entity in response!!.latest!!.items!!) {
                    entity!!.titleType = 1
                }
                dataList.addAll(response!!.latest!!.items!!)
                (adapter as LikeNoticeAdapter).setLatestPosition(dataList.size - 1)
                latestContainsData = true
            }
            if (response.total != null && response.total!!.items != null && !response.total!!.items!!.isEmpty()) {
                // A response with only total rows starts with those rows and no title.
                if (latestContainsData) {
                    dataList.add(2)
                }
                for (entity in response!!.total!!.items!!) {
                    entity!!.titleType = 2
                }
                dataList.addAll(response!!.total!!.items!!)
            }

            (adapter as LikeNoticeAdapter).items.addAll(dataList)
            adapter.notifyDataSetChanged()
        }
    }

    override fun createAdapter(): NoticeListAdapter {
        return LikeNoticeAdapter(this)
    }

    override fun getPageName(): String {
        return "im.notify-like.0.0.pv"
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun getPageParams(): Bundle {
        val params = Bundle()
        // Both counts come from the base class and are sent as strings.
        params.putString("im_new", totalUnreadCount.toString())
        params.putString("like_new", noticeCount.toString())
        return params
    }

    override fun onDataRefreshed() {
        imGuideView.show(activity)
    }
}
