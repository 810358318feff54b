/*
 * Shows the paged list of reply notices and acts as the tracking source for its cards. loadData
 * requests a page through NoticeApi, either from the start or from the saved cursor, and
 * onDataLoaded appends the returned items to the adapter. The adapter receives a
 * NoticeDescriptionProvider that calls back into this fragment's build*TrackParams methods. Each
 * of those returns an event id paired with a parameter map. The page name and the unread counts
 * feed page-view tracking.
 */
package com.bilibili.bplus.privateletter.notice

import android.os.Bundle
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bplus.privateletter.comment.api.NoticeApi
import com.bilibili.bplus.privateletter.model.NoticeEntity
import com.bilibili.bplus.privateletter.model.PagedResponse
import com.bilibili.bplus.privateletter.model.ReplyNoticeListResponse

class ReplyNoticeFragment : NoticeListFragment(), TrackablePage, NoticeStatsProvider {
    private var viewCache: HashMap<*, *>? = null

    override fun getPageName(): String = "im.notify-reply.0.0.pv"

    /**
     * Both counts are reported as decimal strings under the keys im_new and reply_new.
     */
    override fun getPageParams(): Bundle {
        val rt = Bundle()
        rt.putString("im_new", totalUnreadCount.toString())
        rt.putString("reply_new", noticeCount.toString())
        return rt
    }

    /**
     * The fragment is passed as the provider's stats source and again for the adapter's three
     * remaining parameters.
     */
    override fun createAdapter(): NoticeListAdapter = NoticeAdapter(NoticeDescriptionProvider(this), this, this, this)

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh always starts from cursor id 0 and time 0, and the callback is created
            // with its flag set to true.
            NoticeApi.fetchReplyNotices(0, 0, NoticePageCallback(true))
        } else {
            // Later pages continue from the saved cursor; when there is no cursor, both values
            // fall back to 0.
            NoticeApi.fetchReplyNotices(cursor?.cursorId ?: 0, cursor?.cursorTime
                    ?: 0, NoticePageCallback(false))
        }
    }

    /**
     * Items are appended, not replaced. A response of any other type, or an adapter that is not a
     * NoticeAdapter, leaves the list unchanged.
     */
    override fun onDataLoaded(response: PagedResponse) {
        val adapter = adapter
        if (response is ReplyNoticeListResponse && adapter is NoticeAdapter) {
            adapter.noticeList.addAll(response.items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The card-show event carries only the business type taken from entity.item.type.
     */
    override fun buildReplyTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        params["biz_type"] = entity.item.type
        return Pair("im.notify-reply.reply-card.0.show", params)
    }

    /**
     * The card-click event adds the reply count to the business type.
     */
    override fun buildAtTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        params["biz_type"] = entity.item.type
        params["reply_count"] = entity.counts.toString()
        return Pair("im.notify-reply.reply-card.0.click", params)
    }

    /**
     * The head-click and name-click events are sent with empty parameter maps.
     */
    override fun buildLikeTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        return Pair("im.notify-reply.reply-card.head.click", params)
    }

    override fun buildDmTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        return Pair("im.notify-reply.reply-card.name.click", params)
    }

    /**
     * The quick-reply and delete events carry the same two parameters as the card click.
     */
    override fun buildSystemTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        params["biz_type"] = entity.item.type
        params["reply_count"] = entity.counts.toString()
        return Pair("im.notify-reply.reply-card.quick-reply.click", params)
    }

    override fun buildVideoTrackParams(entity: NoticeEntity): Pair<String, Map<String, String>> {
        var params: MutableMap<String, String> = HashMap()
        params["biz_type"] = entity.item.type
        params["reply_count"] = entity.counts.toString()
        return Pair("im.notify-reply.reply-card.delete.click", params)
    }

    /**
     * Page tracking is enabled or disabled through PageTrackUtils.
     */
    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    /**
     * Empties viewCache when it exists and does nothing when it is null.
     */
    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * The cache is cleared only after the base class has finished tearing down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
