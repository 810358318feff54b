/*
 * Feeds live-room notices from the room's Rx event stream into two bounded queues and shows them
 * one at a time, either over the player through fullScreenNotice or in the interaction tab through
 * verticalThumbNotice. The blockNoticeView flag gates display: processNextNotice sets it when a
 * notice is shown, and the view must call onAnimEnd to release it and pull the next notice. Gift
 * shielding, screen-mode changes and interaction-tab selection all observe the same room data and
 * reset or redirect the queues and flags. Display, click and confirm events are reported with a
 * shared parameter map, and a companion object parses color strings.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.support.annotation.ColorInt
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SelectedEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getParentAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData.ClassFilter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.android.log.BLog
import java.util.LinkedList

class LiveRoomNoticeViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    override val logTag: String get() {
        return "LiveRoomNoticeViewModel"
    }

    // 0: 未展示, 1: 展示在播放器上, 2: 展示在交互区
    private var noticeType = 0
    /**
     * Gate for processNextNotice: true while a notice is on screen. It is cleared by onAnimEnd,
     * onAnimCancel, an empty queue, resetNotices, leaving the interaction tab, or the screen-mode
     * observer.
     */
    private var blockNoticeView = false

    /**
     * A null value on either of these tells the view there is no notice for that area;
     * processNextNotice sets at most one of the two to a notice at a time.
     */
    val verticalThumbNotice = SafeMutableLiveData<LiveNotice>("LiveRoomNoticeViewModel_verticalThumbNoticeMsg")
    val fullScreenNotice = SafeMutableLiveData<LiveNotice>("LiveRoomNoticeViewModel_fullScreenNoticeMsg")
    /**
     * In this class only showAllNotices sets these hide flags back to false, and it runs when gift
     * shielding is turned off.
     */
    val hideNoticeMsgImmediately = DefaultValueLiveData(false, "LiveRoomNoticeViewModel_hideNoticeMsgImmediately")
    val hideFullscreenMsg = DefaultValueLiveData(false, "LiveRoomNoticeViewModel_hideFullscreenMsg")
    val hideVerticalThumbMsg = DefaultValueLiveData(false, "LiveRoomNoticeViewModel_hideVerticalThumbMsg")

    /**
     * Normal notices are always polled before award notices, so an award notice only shows once
     * the normal queue is empty.
     */
    private val normalNoticeQueue = LinkedList<LiveNotice>()
    private val awardNoticeQueue = LinkedList<LiveNotice>()

    /**
     * Starts as true, so vertical-thumb notices can show before any SelectedEvent arrives.
     */
    private var interactionTabSelected = true

    init {
        // A null shield value is ignored. Turning shielding on drops all queued and visible
        // notices, and turning it off only clears the hide flags without replaying anything.
        roomData.shieldGift.observe(this, "LiveRoomNoticeViewModel", Observer<Boolean> { shielded ->
            if (shielded != null) {
                if (shielded) { // 是否处于屏蔽礼物消息
                    resetNotices()
                } else {
                    showAllNotices()
                }
            }
        })
        // Acts only while a notice is on screen (noticeType not 0), and decides whether it should
        // keep blocking in the new mode.
        roomData.screenMode.observe(this, "LiveRoomNoticeViewModel", Observer<PlayerScreenMode> { screenMode ->
            if (screenMode != null && noticeType != 0) {
                if (getScreenMode() == PlayerScreenMode.VERTICAL_THUMB) {
                    // Example: a notice is in the interaction tab (type 2) and the tab is
                    // selected, then the player leaves vertical thumb. The flag becomes false, the
                    // thumb message is hidden, and processNextNotice puts the next queued notice
                    // on the player. A player notice (type 1) keeps blocking until its animation
                    // ends.
                    blockNoticeView = !interactionTabSelected || noticeType == 1
                    hideFullscreenMsg.setValueSafely(true)
                } else {
                    blockNoticeView = noticeType == 1
                    hideVerticalThumbMsg.setValueSafely(true)
                }
                LiveLog.logInfo(logTag) { "on player screen mode changed, current screen mode is ${getScreenMode()}, blockNoticeView is $blockNoticeView" }
                processNextNotice()
            }
        })

        // Only LiveNotice items from the shared subject reach this subscriber, and notices that
        // arrive while gifts are shielded are dropped rather than queued.
        roomData.mainRxData.subject.filter(ClassFilter(LiveNotice::class.java)).cast(LiveNotice::class.java).subscribe(Action1<LiveNotice> { noticeMsg ->
            if (roomData.shieldGift.value as Boolean) {
                LiveLog.logInfo(logTag) { "receive notice, but shield, return" }
            } else {
                noticeQueue@ run { addToQueue(noticeMsg) }
            }
        }, NoticeErrorLogger)

        // Reacts only when the selection actually changes. Leaving the tab discards every queued
        // notice, not just thumb ones, and unblocks, so a later notice can show at once.
        roomData.mainRxData.subject.filter(ClassFilter(SelectedEvent::class.java)).cast(SelectedEvent::class.java).subscribe(Action1<SelectedEvent> { event ->
            if (interactionTabSelected != event.isSelected) {
                interactionTabSelected = event.isSelected

                if (!interactionTabSelected) {
                    // 交互区&竖版缩略状态，离开右区  清除缩略公告消息
                    verticalThumbNotice.setValueSafely(null)
                    clearQueues()
                    blockNoticeView = false
                }
            }
        }, RoomEventErrorLogger)
    }

    /**
     * Drops notices whose shieldUid equals the current user, then enqueues by type and tries to
     * show immediately.
     */
    private fun addToQueue(notice: LiveNotice) {
        if (notice.shieldUid == roomData.getUid()) {
            LiveLog.logInfo(logTag) { "receive notice, but shield notice for myself, return" }
            return
        }

        if (notice.msgType == 5) { // 奖励公告
            // The award queue is full at 10, so it never holds more than 10 notices; extra ones
            // are discarded, not replaced.
            if (awardNoticeQueue.size >= 10) {
                LiveLog.logInfo(logTag) { "receive award notice, but award notice size is too long, discard it and return" }
                return
            }
            awardNoticeQueue.add(notice)
        } else {
            // The check is strictly greater than 100, so the normal queue accepts a notice while
            // it holds 100 and can reach 101 entries.
            if (normalNoticeQueue.size > 100) {
                LiveLog.logInfo(logTag) { "receive normal notice, but normal notice queue size is too large, discard it and return" }
                return
            }
            normalNoticeQueue.add(notice)
        }

        // If a notice is already showing, this returns at the gate and the new notice waits for
        // onAnimEnd.
        processNextNotice()
    }

    /**
     * Shows at most one notice per call. Both gates return without touching the queues, so nothing
     * is lost while blocked.
     */
    private fun processNextNotice() {
        if (blockNoticeView) {
            LiveLog.logInfo(logTag) { "handle notice when blockNoticeView is true, return" }
            return
        }
        if (LiveEventReporter.isVerticalThumb(getScreenMode()) && !interactionTabSelected) {
            LiveLog.logInfo(logTag) { "handle notice when interaction tab is not selected, return" }
            return
        }

        // 从 2 挑一个可展示的公告
        var currentNotice = normalNoticeQueue.poll()
        // The award queue is polled only when the normal queue gave nothing.
        if (currentNotice == null) {
            currentNotice = awardNoticeQueue.poll()
        }

        // With both queues empty, both notice values are cleared and the current area's message is
        // hidden, leaving the gate open.
        if (currentNotice == null) {
            blockNoticeView = false
            verticalThumbNotice.setValueSafely(null)
            fullScreenNotice.setValueSafely(null)
            hideNoticeForTab()

            LiveLog.logInfo(logTag) { "handle notice when currentNotice is null, blockNotice is false" }
        } else {
            currentNotice.isSelfRoom = currentNotice.realRoomId == roomData.getRoomId()
            val url = currentNotice.url
            // Example: a notice with a non-empty url whose realRoomId equals this room gets
            // isSelfRoom true, so it is not clickable.
            currentNotice.isClickable = (url != null && url.isNotEmpty()) && !currentNotice.isSelfRoom

            // Guard notices, and every notice outside vertical thumb, go to the player and hide
            // the thumb message.
            if (currentNotice.isGuard || !LiveEventReporter.isVerticalThumb(getScreenMode())) {
                // 不论在什么地方，都展示到播放器上
                noticeType = 1
                verticalThumbNotice.setValueSafely(null)
                fullScreenNotice.setValueSafely(currentNotice)
                hideVerticalThumbMsg.setValueSafely(true)

                LiveLog.logInfo(logTag) { "handle notice in player" }
            } else {
                // 在交互区展示到滚动面板上
                if (interactionTabSelected) { // 用户处于交互区
                    noticeType = 2
                    verticalThumbNotice.setValueSafely(currentNotice)
                    fullScreenNotice.setValueSafely(null)

                    LiveLog.logInfo(logTag) { "handle notice in interaction tab" }
                }
            }

            // Closed even on a path that set neither LiveData, so the next notice waits for an
            // animation callback or a screen-mode change.
            blockNoticeView = true

            LiveLog.logInfo(logTag) { "show notice anim, blockNoticeView is true" }
        }
    }

    /**
     * Called by the view when the shown notice finishes. It reopens the gate and immediately tries
     * the next queued notice.
     */
    fun onAnimEnd() {
        LiveLog.logInfo(logTag) { "on anim end, current screen mode is ${getScreenMode()}, blockNoticeView is false" }
        blockNoticeView = false
        noticeType = 0
        processNextNotice()
    }

    /**
     * Unlike onAnimEnd, this does not pull the next notice. Queued notices wait until another
     * notice arrives, since the screen-mode observer ignores changes while noticeType is 0.
     */
    fun onAnimCancel() {
        LiveLog.logInfo(logTag) { "on anim cancel, blockNoticeView is false" }
        blockNoticeView = false
        noticeType = 0
    }

    /**
     * Hides only the message area belonging to the current screen mode.
     */
    private fun hideNoticeForTab() {
        if (LiveEventReporter.isVerticalThumb(getScreenMode())) {
            hideVerticalThumbMsg.setValueSafely(true)
        } else {
            hideFullscreenMsg.setValueSafely(true)
        }
    }

    /**
     * Empties both queues, clears both notice values and sets the hide flags. It is used for gift
     * shielding and onCleared.
     */
    private fun resetNotices() {
        clearQueues()
        noticeType = 0
        blockNoticeView = false
        hideNoticeMsgImmediately.setValueSafely(true)
        hideVerticalThumbMsg.setValueSafely(true)
        verticalThumbNotice.setValueSafely(null)
        fullScreenNotice.setValueSafely(null)
    }

    private fun clearQueues() {
        normalNoticeQueue.clear()
        awardNoticeQueue.clear()
    }

    /**
     * Only clears the hide flags; queued notices are not replayed here.
     */
    private fun showAllNotices() {
        hideNoticeMsgImmediately.setValueSafely(false)
        hideFullscreenMsg.setValueSafely(false)
        hideVerticalThumbMsg.setValueSafely(false)
    }

    /**
     * Runs resetNotices before super.onCleared so the view receives the cleared values while the
     * ViewModel is still active.
     */
    override fun onCleared() {
        resetNotices()
        super.onCleared()
    }

    fun reportNoticeShow(noticeMsg: LiveNotice) {
        LiveEventReporter.reportCommonEvent(
                "room_danmu_news_show",
                buildReportMap(noticeMsg))
    }

    fun reportNoticeClick(noticeMsg: LiveNotice) {
        LiveEventReporter.reportCommonEvent(
                "room_danmu_news_click",
                buildReportMap(noticeMsg))
    }

    fun reportNoticeConfirm(noticeMsg: LiveNotice, confirmed: Boolean) {
        if (confirmed) {
            LiveEventReporter.reportCommonEvent(
                    "room_danmu_confirm_sure",
                    buildReportMap(noticeMsg),
                    false)
        } else {
            LiveEventReporter.reportCommonEvent(
                    "room_danmu_confirm_cancel",
                    buildReportMap(noticeMsg),
                    false)
        }
    }

    /**
     * Combines room-wide parameters (room id, screen status, areas, live status) with the target
     * room and type of the notice, so all four report calls share one schema.
     */
    private fun buildReportMap(notice: LiveNotice): ReporterMap {
        val reportMap = buildReporterMap(this, getRoomIdParams(), getScreenStatusParams())
                .addParams("area_id", roomData.getParentAreaId())
                .addParams("subarea_id", roomData.getAreaId())
                .addParams("status", roomData.liveStatus.value)
                .addParams("to_room", notice.realRoomId)
                .addParams("type", notice.msgType)
        // gift_id is added only for gift notices whose giftId is neither null nor empty.
        if (notice.isGift && !notice.giftId.isNullOrEmpty()) { // 礼物单独列出来
            reportMap.addParams("gift_id", notice.giftId)
        }
        return reportMap
    }

    /**
     * The onError handler for the notice subscription. It logs under the mainRxData tag with the
     * notice class name.
     */
    private object NoticeErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${LiveNotice::class.java.simpleName} onerror:${throwable.message}" }
        }
    }

    private object RoomEventErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${SelectedEvent::class.java.simpleName} onerror:${throwable.message}" }
        }
    }

    /**
     * As a named companion, these functions can be called on the class itself without an instance.
     */
    companion object ColorParser {
        /**
         * Null returns def directly. A string in neither handled # form falls to the empty
         * fallback passed here, and any parse exception is caught, logged and turned into def.
         */
        fun getColor(color: String?, @ColorInt def: Int = 0): Int {
            color?.let {
                try {
                    return Color.parseColor(getColorString(color, ""))
                } catch (e: Exception) {
                    BLog.d(e.message)
                }
            }
            return def
        }

        /**
         * Keeps #RRGGBB as is and reorders nine-character # strings. Null or any other shape
         * returns def.
         */
        fun getColorString(color: String?, def: String = "#000000"): String {
            color?.let {
                if (it.startsWith("#") && color.length == 7) {
                    return color
                }
                // The last two hex digits move to the front: "#11223344" becomes "#" + "44" +
                // "112233" = "#44112233", which Color.parseColor reads with 44 as alpha.
                if (it.startsWith("#") && color.length == 9) {
                    val head = color.substring(0, 1)
                    val tail = color.substring(7)
                    val middle = color.substring(1, 7)
                    return head + tail + middle
                }
            }
            return def
        }
    }
}
