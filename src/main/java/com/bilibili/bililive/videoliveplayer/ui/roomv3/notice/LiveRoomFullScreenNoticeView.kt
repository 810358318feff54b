/*
 * Shows full-screen notices from the notice view model in a view that is found or inflated only
 * when needed, and turns that view's callbacks into view-model calls and reports. The init block
 * looks up the notice and player view models, throwing if either is missing, then observes three
 * notice streams and the player's parameters. The view is first resolved when a non-null notice
 * arrives. Hide requests are handled and then reset to false. In landscape, a player parameter
 * update drops the cached view, so the next notice resolves it again.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice

import android.arch.lifecycle.Observer
import android.view.ViewStub
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isLandscape
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isVerticalThumb
import app.player.LogTagProvider
import app.player.logDebugOrInfo
import app.player.logError
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget.FullScreenNoticeListener
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget.FullScreenNoticeView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import app.player.LiveRoomRoutes
import common.R

class LiveRoomFullScreenNoticeView(activity: LiveRoomActivityV3) :
    LiveRoomBaseView(activity), LogTagProvider {
    companion object Companion {
        private const val mTag = "LiveRoomFullScreenNoticeView"
    }

    /**
     * Null until the first notice arrives; cleared again on a landscape player update and filled
     * by ensureNoticeView.
     */
    private var noticeView: FullScreenNoticeView? = null

    /**
     * Assigned in init before any observer is registered, so every handler can use it.
     */
    private lateinit var noticeViewModel: LiveRoomNoticeViewModel

    /**
     * Null notices are ignored; if no view can be resolved, the notice is ended through
     * onAnimCancel instead of being shown.
     */
    private fun onNoticeChanged(notice: LiveNotice?) {
        if (notice != null) {
            if (noticeView == null) {
                ensureNoticeView()
            }
            if (noticeView != null) {
                logDebugOrInfo { "start show notice view" }
                noticeView?.showNotice(notice)
            } else {
                logError { "notice view is null, force end" }
                noticeViewModel.onAnimCancel()
            }
        }
    }

    /**
     * Only true triggers a hide; writing false back marks the request as handled.
     */
    private fun onHideImmediatelyChanged(b: Boolean?) {
        if (b == true) {
            logDebugOrInfo { "force hide notice view" }
            noticeView?.hide()
            noticeViewModel.hideNoticeMsgImmediately.setValueSafely(false)
        }
    }

    /**
     * Same handle-then-reset pattern as the immediate hide, but it goes through hideIfNotGuard on
     * the view.
     */
    private fun onHideFullscreenChanged(b: Boolean?) {
        if (b == true) {
            noticeView?.hideIfNotGuard()
            noticeViewModel.hideFullscreenMsg.setValueSafely(false)
        }
    }

    /**
     * Dismissal calls onAnimEnd, display calls onAnimCancel, and bound or clicked notices are
     * reported only when non-null.
     */
    private val noticeListener = object : FullScreenNoticeListener {
        override fun onDismissed() {
            noticeViewModel.onAnimEnd()
        }

        override fun onDisplayed() {
            noticeViewModel.onAnimCancel()
        }

        override fun onNoticeBound(notice: LiveNotice?) {
            notice?.let {
                noticeViewModel.reportNoticeShow(it)
            }
        }

        override fun onNoticeClicked(notice: LiveNotice?) {
            notice?.let {
                noticeViewModel.reportNoticeClick(it)
            }
        }

        /**
         * 点击确认进入直播间
         */
        override fun onConfirmResult(notice: LiveNotice?, confirm: Boolean) {
            // The confirm result is reported either way; only a confirmed notice with a non-null
            // url opens that url in the app.
            notice?.apply {
                noticeViewModel.reportNoticeConfirm(this, confirm)
                if (confirm) {
                    var targetUrl: String? = url
                    if (targetUrl != null) {
                        // For a room id above zero, the float flag is appended as an extra
                        // parameter when the player view model allows a float window; otherwise
                        // the url is opened unchanged.
                        if (roomId > 0) {
                            // 跳转新房间，维持当前浮窗
                            val playerViewModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
                            if (playerViewModel !is LiveRoomPlayerViewModel) {
                                throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
                            }
                            if (playerViewModel.isFloatWindowEligible()) {
                                targetUrl += "&bundle_extra_show_float_live=true"
                            }
                        }
                        LiveRoomRoutes.openUriInApp(activity, targetUrl)
                        logDebugOrInfo { "jump to a new room, id is $roomId, current activity will be finished" }
                    }
                }
            }
        }
    }


    /**
     * Landscape and vertical-thumb modes reuse the layout inside the player. Other modes inflate
     * the ViewStub, which removes itself once inflated, so a later lookup finds no stub and yields
     * null.
     */
    private fun ensureNoticeView() {
        logDebugOrInfo { "init notice view" }
        noticeView = if (isLandscape(rootViewModel.getScreenMode())
                        || isVerticalThumb(rootViewModel.getScreenMode())) {
            // 横屏等模式下使用播放器内的通知布局
            activity.findViewById<FullScreenNoticeView>(R.id.notice_layout_in_player)
        } else {
            // 其他情况通过 ViewStub 加载通知布局
            val stub = activity.findViewById<ViewStub>(R.id.notice_view_stub)
            stub?.inflate() as FullScreenNoticeView?
        }

        noticeView ?: run {
            logDebugOrInfo { "inflate notice view error, the view is null!" }
        }
        // Attached here so any view this method resolves reports its events to noticeListener.
        noticeView?.animListener = noticeListener
    }


    init {
        val viewModel = rootViewModel.viewModelMap[LiveRoomNoticeViewModel::class.java]
        if (viewModel !is LiveRoomNoticeViewModel) {
            throw IllegalStateException(LiveRoomNoticeViewModel::class.java.name + " was not injected !")
        }
        noticeViewModel = viewModel
        noticeViewModel.fullScreenNotice.observe(activity, mTag, Observer { onNoticeChanged(it) })
        noticeViewModel.hideNoticeMsgImmediately.observe(activity, mTag, Observer { onHideImmediatelyChanged(it) })
        noticeViewModel.hideFullscreenMsg.observe(activity, mTag, Observer { onHideFullscreenChanged(it) })

        val playerViewModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (playerViewModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        // In landscape, each non-null update detaches the listener, forgets the view and cancels
        // the animation state, so the next notice looks the view up again.
        playerViewModel.playerParamPair.observe(activity, mTag, Observer { triple ->
            if (triple != null) {
                if (isLandscape(rootViewModel.getScreenMode())) {
                    noticeView?.animListener = null
                    noticeView = null
                    noticeViewModel.onAnimCancel()
                    logDebugOrInfo { "release old notice view when reStart player" }
                }
            }
        })
    }

    override fun getLogTag(): String {
        return mTag
    }

}
