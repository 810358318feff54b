/*
 * Shows the list of at-mention notices as a paged list on top of NoticeListFragment and supplies
 * the tracking data for the page and its cards. The base class calls loadData, which asks
 * NoticeApi for a page and passes a NoticePageCallback. On success that callback stores the
 * response cursor and hands the response to onDataLoaded, which appends the items to the
 * NoticeAdapter. The fragment is also passed to the adapter and to the item renderer as the stats
 * provider, so card events call the build*TrackParams methods here for an event id and its
 * parameters.
 */
package com.bilibili.bplus.privateletter.notice

import android.os.Bundle
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bplus.privateletter.comment.api.NoticeApi
import com.bilibili.bplus.privateletter.model.AtNoticeListResponse
import com.bilibili.bplus.privateletter.model.NoticeEntity
import com.bilibili.bplus.privateletter.model.PagedResponse

class AtNoticeFragment : NoticeListFragment(), TrackablePage, NoticeStatsProvider {
    /**
     * The base onCreate calls this before any view exists, so newAdapter must not depend on the
     * view.
     */
    override fun createAdapter() = newAdapter()

    override fun getPageName(): String {
        return "im.notify-at.0.0.pv"
    }

    override fun getPageParams(): Bundle {
        val bundle = Bundle()
        // Both counts are Int? read from the arguments in onCreate, so a null count is sent as the
        // string "null".
        bundle.putString("im_new", totalUnreadCount.toString())
        bundle.putString("at_new", noticeCount.toString())
        return bundle
    }

    override fun loadData(isFirstPage: Boolean) {
        // The first page sends 0 for both cursor values, and its callback is flagged as first page
        // so an empty result shows the empty tips.
        if (isFirstPage) {
            NoticeApi.fetchAtNotices(0L, 0L, NoticePageCallback<AtNoticeListResponse>(true))
        } else {
            val cursor = this.cursor
            // Later pages resume from the cursor saved by the last successful response; with no
            // cursor stored, both values fall back to 0, the same request as the first page.
            val cursorId = cursor?.cursorId ?: 0L
            val cursor2 = this.cursor
            val cursorTime = cursor2?.cursorTime ?: 0L
            NoticeApi.fetchAtNotices(cursorId, cursorTime, NoticePageCallback<AtNoticeListResponse>(false))
        }
    }

    override fun onDataLoaded(response: PagedResponse) {
        // Any other response type, or an adapter that is not a NoticeAdapter, is ignored without
        // error.
        if (response is AtNoticeListResponse) {
            if (adapter is NoticeAdapter) {
                val adapter = (adapter as NoticeAdapter)
                // Items are appended, and this method never clears the list.
                adapter.noticeList.addAll(response.items)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun newAdapter(): NoticeAdapter {
        // The fragment fills the adapter's three remaining parameters and is also the renderer's
        // stats provider.
        return NoticeAdapter(AtNoticeItemRenderer(this), this, this, this)
    }

    /**
     * The renderer's nickname click shows the use of these pairs: first is reported as the event
     * id, second as its parameters; biz_type is taken from entity.item.type.
     */
    override fun buildReplyTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        val params = HashMap<String, String>()
        params["biz_type"] = noticeEntity.item.type
        return Pair("im.notify-at.at-card.0.show", params)
    }

    override fun buildAtTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        val params = HashMap<String, String>()
        params["biz_type"] = noticeEntity.item.type
        return Pair("im.notify-at.at-card.0.click", params)
    }

    override fun buildLikeTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        // No parameters are sent for this event, only an empty mutable map.
        return Pair("im.notify-at.at-card.head.click", HashMap())
    }

    override fun buildDmTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        return Pair("im.notify-at.at-card.name.click", HashMap())
    }

    override fun buildSystemTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        val params = HashMap<String, String>()
        params["biz_type"] = noticeEntity.item.type
        return Pair("im.notify-at.at-card.quick-reply.click", params)
    }

    override fun buildVideoTrackParams(noticeEntity: NoticeEntity): Pair<String, MutableMap<String, String>> {
        val params = HashMap<String, String>()
        params["biz_type"] = noticeEntity.item.type
        return Pair("im.notify-at.at-card.delete.click", params)
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

}
