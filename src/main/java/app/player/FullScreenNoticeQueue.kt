/*
 * Shows battle notices one at a time on a full-screen notice view and queues the rest in arrival
 * order. While busy is set, showNext does nothing, so the view's owner must call onNoticeFinished
 * after each notice to release the next one. release detaches the view and drops every queued
 * notice.
 */
package app.player

import com.bilibili.bilibililive.ui.common.widget.StreamFullScreenNoticeView
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import java.util.LinkedList

class FullScreenNoticeQueue {
    private var noticeView: StreamFullScreenNoticeView? = null
    private val pendingNotices = LinkedList<StreamLiveNotice>()
    private var busy = false

    fun setNoticeView(view: StreamFullScreenNoticeView?) {
        noticeView = view
    }

    fun enqueue(msg: StreamLiveNotice) {
        // Only battle notices are queued; all other notices are ignored.
        if (msg.isBattle) {
            pendingNotices.add(msg)
            showNext()
        }
    }

    private fun showNext() {
        if (busy) return

        val next = pendingNotices.poll() ?: return
        busy = true

        noticeView?.show(next)
    }

    fun onNoticeFinished() {
        busy = false
        showNext()
    }

    fun release() {
        noticeView = null
        pendingNotices.clear()
    }
}
