/*
 * Turns player and play-setting actions into named Neurons events and sends them by one of two
 * routes. Most methods build a string-to-string map and hand it to one of three private helpers,
 * which call EventReporter2's player-event, click or exposure method. The rest wrap the event in a
 * NeuronsEvents.NeuronsEvent and post it under "BasePlayerEventNeuronsReportEvent" through a
 * PlayerAdapter, a controller callback or a DanmakuHost. Every parameter value is sent as a
 * string, and numbers are formatted in decimal. Most booleans are encoded as "1" for true and "2"
 * for false. The object holds no state, so calls can be made in any order.
 */
package app.player

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.context.controller.DemandVerticalController
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper

/**
 * Neurons event reporting for player and play-setting actions.
 */
object NeuronsEventReporter {

    // Danmaku
    @JvmStatic
    fun reportDanmakuDisplayStats(
        incDanmaku: Int, totalDanmaku: Int,
        incDanmakuBlocked: Int, totalDanmakuBlocked: Int,
        incAdvancedDanmaku: Int, totalAdvancedDanmaku: Int,
        incAdvancedDanmakuBlocked: Int, totalAdvancedDanmakuBlocked: Int,
        incZimuDanmaku: Int, totalZimuDanmaku: Int,
        incZimuDanmakuBlocked: Int, totalZimuDanmakuBlocked: Int
    ) {
        // Twelve keys pair an incremental count with a running total for plain, advanced and zimu
        // danmaku, each shown and blocked. Because this goes through the player-event helper, not
        // the click helper, it is reported as a display statistic.
        val params = HashMap<String, String>()
        params["inc"] = "$incDanmaku"
        params["total"] = "$totalDanmaku"
        params["inc_blocked"] = "$incDanmakuBlocked"
        params["total_blocked"] = "$totalDanmakuBlocked"
        params["inc_advanced"] = "$incAdvancedDanmaku"
        params["total_advanced"] = "$totalAdvancedDanmaku"
        params["inc_advanced_blocked"] = "$incAdvancedDanmakuBlocked"
        params["total_advanced_blocked"] = "$totalAdvancedDanmakuBlocked"
        params["inc_zimu"] = "$incZimuDanmaku"
        params["total_zimu"] = "$totalZimuDanmaku"
        params["inc_zimu_blocked"] = "$incZimuDanmakuBlocked"
        params["total_zimu_blocked"] = "$totalZimuDanmakuBlocked"
        sendNeuronsEventImmediate("player.player.dm-display.0.player", params)
    }

    @JvmStatic
    fun reportDanmakuSend() {
        sendNeuronsEventDeferred("player.ugc-video-detail.dm-send.0.click", HashMap())
    }

    @JvmStatic
    fun reportDanmakuSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        // The switch encoding is "1" for on and "2" for off, and "0" is never used. The bold,
        // monospaced and default-switch reporters below use the same mapping.
        params["switch"] = if (on) "1" else "2"
        sendNeuronsEventDeferred("player.ugc-video-detail.danmaku-switch.0.click", params)
    }

    @JvmStatic
    fun reportDanmakuClear() {
        sendNeuronsEventDeferred("player.ugc-video-detail.dm-clear.0.click", HashMap())
    }

    @JvmStatic
    fun reportDanmakuClearPlayer() {
        sendNeuronsEventDeferred("player.dm-send.dm-clear.0.player", HashMap())
    }

    @JvmStatic
    fun reportDanmakuTextarea() {
        sendNeuronsEventDeferred("player.ugc-video-detail.dm-textarea.0.click", HashMap())
    }

    @JvmStatic
    fun reportDanmakuListShow() {
        sendNeuronsEventDeferred("player.player.danmaku-list.0.player", HashMap())
    }

    @JvmStatic
    fun reportDanmakuBold(bold: Boolean) {
        val params = HashMap<String, String>()
        params["switch"] = if (bold) "1" else "2"
        sendNeuronsEventDeferred("community.danmaku-setting.bold.0.click", params)
    }

    @JvmStatic
    fun reportDanmakuMonospaced(enabled: Boolean) {
        val params = HashMap<String, String>()
        params["switch"] = if (enabled) "1" else "2"
        sendNeuronsEventDeferred("community.danmaku-setting.monospaced.0.click", params)
    }

    @JvmStatic
    fun reportDanmakuStroke(strokeType: Int) {
        val params = HashMap<String, String>()
        // The stroke type is sent as its plain decimal value with no range check, so a value of 3
        // is reported as choose "3".
        params["choose"] = "$strokeType"
        sendNeuronsEventDeferred("community.danmaku-stroke.0.0.click", params)
    }

    @JvmStatic
    fun reportDanmakuDefaultSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        params["switch"] = if (on) "1" else "2"
        sendNeuronsEventDeferred("community.danmaku-setting.dm-switch-default.0.click", params)
    }

    @JvmStatic
    fun reportDanmakuPreventSetting() {
        sendNeuronsEventDeferred("community.danmaku-setting.prevent-setting.0.click", HashMap())
    }

    @JvmStatic
    fun reportFullEndpageRelatedVideo(adapter: PlayerAdapter) {
        // No parameter map is built. The event object goes onto the adapter's event bus and does
        // not call EventReporter2 directly.
        adapter.postEvent(
            "BasePlayerEventNeuronsReportEvent",
            NeuronsEvents.NeuronsEvent("player.player.full-endpage-relatedvideo.1.player")
        )
    }

    @JvmStatic
    fun reportWorldlineTracking(adapter: PlayerAdapter) {
        adapter.postEvent(
            "BasePlayerEventNeuronsReportEvent",
            NeuronsEvents.NeuronsEvent("player.ugc-video-detail.worldline.0.tracking.player")
        )
    }

    // Endpage
    @JvmStatic
    fun reportEndpageShow(pageType: String) {
        val params = HashMap<String, String>()
        params["endpage_type"] = pageType
        // The page type string is passed through unchanged and goes out as an exposure event, not
        // a click.
        sendNeuronsEventShown("player.player.endpage.0.show", params)
    }

    @JvmStatic
    fun reportNetworkSlowToast() {
        sendNeuronsEventShown("player.player.toast-networkslow.show.show", HashMap())
    }

    @JvmStatic
    fun reportRelatedVideoShow(position: Int, avid: String) {
        val params = HashMap<String, String>()
        // The position is formatted as a decimal string. The avid is already a string, so it is
        // stored as given.
        params["relatedvideo_position"] = "$position"
        params["avid"] = avid
        sendNeuronsEventShown("player.player.relatedvideo.0.show", params)
    }

    @JvmStatic
    fun reportFullEndpageRelatedVideoShow(position: Int, avid: String) {
        val params = HashMap<String, String>()
        params["relatedvideo_position"] = "$position"
        params["avid"] = avid
        sendNeuronsEventShown("player.player.full-endpage-relatedvideo.0.show", params)
    }

    // Comments & tags
    @JvmStatic
    fun reportCommentsTabClick() {
        sendNeuronsEventDeferred("player.ugc-video-detail.tab.comments.click", HashMap())
    }

    @JvmStatic
    fun reportTagClick(tagId: String) {
        val params = HashMap<String, String>()
        params["tag_id"] = tagId
        sendNeuronsEventDeferred("player.ugc-video-detail.tag.click.click", params)
    }

    @JvmStatic
    fun reportTagMoreClick() {
        sendNeuronsEventDeferred("player.ugc-video-detail.tag.more.click", HashMap())
    }

    @JvmStatic
    fun reportTagPress(tagId: String, option: String) {
        val params = HashMap<String, String>()
        params["tag_id"] = tagId
        params["option"] = option
        sendNeuronsEventDeferred("player.ugc-video-detail.tag.press.click", params)
    }

    @JvmStatic
    fun reportTagReport(tagId: String, reason: String) {
        val params = HashMap<String, String>()
        params["tag_id"] = tagId
        params["reason"] = reason
        sendNeuronsEventDeferred("player.ugc-video-detail.tag.tag.click", params)
    }

    @JvmStatic
    fun reportRelatedVideoExposure(
        cardExt: String?, position: Int, goto: String?,
        from: String?, fromAv: Long, avid: Long
    ) {
        val params = HashMap<String, String>()
        // Null strings become empty strings so that every key is always present. For example, a
        // null cardExt reports item_id as "". Numeric ids are formatted in decimal.
        params["item_id"] = cardExt ?: ""
        params["relatedvideo_position"] = "$position"
        params["goto"] = goto ?: ""
        params["from"] = from ?: ""
        params["from_av"] = "$fromAv"
        params["avid"] = "$avid"
        sendNeuronsEventShown("player.ugc-video-detail.relatedvideo.0.show", params)
    }

    @JvmStatic
    fun reportRelatedVideoClick(
        cardExt: String?, position: Int, goto: String?,
        area: String, fromAv: Long, avid: Long
    ) {
        // This mirrors reportRelatedVideoExposure but carries an "area" key instead of "from", and
        // it goes through the click helper.
        val params = HashMap<String, String>()
        params["item_id"] = cardExt ?: ""
        params["relatedvideo_position"] = "$position"
        params["goto"] = goto ?: ""
        params["area"] = area
        params["from_av"] = "$fromAv"
        params["avid"] = "$avid"
        sendNeuronsEventDeferred("player.ugc-video-detail.relatedvideo.0.click", params)
    }

    @JvmStatic
    fun reportWatchLaterClick(fromAvid: String, avid: String?) {
        val params = HashMap<String, String>()
        params["from_av"] = fromAvid
        // A null avid is reported as an empty string, while fromAvid is required to be non-null.
        params["avid"] = avid ?: ""
        sendNeuronsEventDeferred("player.ugc-video-detail.relatedvideo.watchlater.click", params)
    }

    @JvmStatic
    fun reportHttpsSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        // This uses the same "1"/"2" switch encoding, written as an if/else statement. The
        // play-setting reporters that follow repeat this form.
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.https.0.click", params)
    }

    @JvmStatic
    fun reportDetailsPagePlayDirectly(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.details-page-play.directly.click", params)
    }

    @JvmStatic
    fun reportSleepTimer(name: String?) {
        // A null name sends nothing at all; no event with an empty value is sent.
        if (name != null) {
            val params = HashMap<String, String>()
            params["sleeptimer_time"] = name
            sendNeuronsEventDeferred("main.play-setting.sleeptimer.0.click", params)
        }
    }

    @JvmStatic
    fun reportShotsSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.shots.0.click", params)
    }

    @JvmStatic
    fun reportLockScreenSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.lock-screen.0.click", params)
    }

    @JvmStatic
    fun reportRotateSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.rotate.0.click", params)
    }

    @JvmStatic
    fun reportSynchroSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.synchro.0.click", params)
    }

    @JvmStatic
    fun reportPegasusPlaySwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.pegasus-play.auto.click", params)
    }

    @JvmStatic
    fun reportPlayModeClick(mode: String) {
        val params = HashMap<String, String>()
        params["playmode_type"] = mode
        sendNeuronsEventDeferred("main.play-setting.playmode.0.click", params)
    }

    @JvmStatic
    fun reportFullScreenPlaySwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.full-screen-play.directly.click", params)
    }

    @JvmStatic
    fun reportRelatedVideoSwitch(on: Boolean) {
        val params = HashMap<String, String>()
        if (on) params["switch"] = "1" else params["switch"] = "2"
        sendNeuronsEventDeferred("main.play-setting.relatedvideo.0.click", params)
    }

    @JvmStatic
    fun reportVerticalTabbarClick(isOn: Boolean, videoInfo: VideoInfo2?, isPgc: Boolean) {
        val params = HashMap<String, String>()
        // Only orientation types 1 and 2 are forwarded. Any other type, or a null videoInfo,
        // reports "0". For example, a type of 3 gives "0".
        val orientType = if (videoInfo != null) {
            val type = VideoScreenModeHelper.getOrientationType(videoInfo)
            when (type) {
                1 -> "1"
                2 -> "2"
                else -> "0"
            }
        } else "0"
        // The backslash escapes the Kotlin string template, so the key begins with a literal
        // dollar sign.
        params["\$click_ is_vertical"] = orientType
        // Here the encoding is reversed from the other switch reporters: isOn sends "2" and off
        // sends "1".
        params["switch"] = if (isOn) "2" else "1"
        // The isPgc flag selects between the pgc and ugc event keys. The parameters are the same
        // either way.
        val eventKey = if (isPgc) "pgc.pgc-video-detail.vinfo-tabbar.0.click"
        else "player.ugc-video-detail.vinfo-tabbar.0.click"
        sendNeuronsEventDeferred(eventKey, params)
    }

    @JvmStatic
    fun reportQualityToast() {
        sendNeuronsEventShown("player.player.toast-quality.show.show", HashMap())
    }

    fun reportDramaDetailShow(seasonId: String, eIndexInSection: String) {
        val params = HashMap<String, String>(2)
        params["daid"] = seasonId
        params["drama_order"] = eIndexInSection
        EventReporter2.reportExposure(false, "main.ugc-video-detail.ugc-video-drama-detail.0.show", params)
    }


    /**
     * The three helpers differ only in which EventReporter2 method they call, and each passes true
     * as the first argument.
     */
    @JvmStatic
    private fun sendNeuronsEventImmediate(eventKey: String, params: HashMap<String, String>) {
        EventReporter2.reportPlayerEvent(true, eventKey, params)
    }

    @JvmStatic
    private fun sendNeuronsEventDeferred(eventKey: String, params: HashMap<String, String>) {
        EventReporter2.reportClick(true, eventKey, params)
    }

    @JvmStatic
    private fun sendNeuronsEventShown(eventKey: String, params: HashMap<String, String>) {
        EventReporter2.reportExposure(true, eventKey, params)
    }

    // PlayerCallback overload
    @JvmStatic
    fun reportSeekGestureBase(
        callback: DemandLandscapeController.PlayerCallback,
        action: Int,
        type: String
    ) {
        // Action 51 always reports seek_type "1" whatever the type, then returns. Action 68
        // reports "2" for "DRAG" and "3" for "CLICK", and the comparison is case-sensitive. Any
        // other action, or action 68 with another type, sends nothing.
        if (action == 51) {
            callback.sendEvent(
                "BasePlayerEventNeuronsReportEvent",
                NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "1")
            )
            return
        }
        if (action == 68) {
            if ("DRAG" == type) {
                callback.sendEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "2")
                )
            } else if ("CLICK" == type) {
                callback.sendEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "3")
                )
            }
        }
    }

    // PlayerControlCallback overload
    @JvmStatic
    fun reportSeekGestureAlt(
        callback: DemandVerticalController.PlayerControlCallback,
        action: Int,
        type: String
    ) {
        // The mapping is the same as in reportSeekGestureBase, but the event goes through a
        // vertical controller's PlayerControlCallback.reportEvent.
        if (action == 51) {
            callback.reportEvent(
                "BasePlayerEventNeuronsReportEvent",
                NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "1")
            )
            return
        }
        if (action == 68) {
            if ("DRAG" == type) {
                callback.reportEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "2")
                )
            } else if ("CLICK" == type) {
                callback.reportEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "3")
                )
            }
        }
    }


    @JvmStatic
    fun reportSeekGestureLegacy(
        callback: DemandLandscapeController.PlayerCallback,
        action: Int,
        type: String
    ) {
        // The callback type and the action-to-seek_type mapping are identical to
        // reportSeekGestureBase.
        if (action == 51) {
            callback.sendEvent(
                "BasePlayerEventNeuronsReportEvent",
                NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "1")
            )
            return
        }
        if (action == 68) {
            if ("DRAG" == type) {
                callback.sendEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "2")
                )
            } else if ("CLICK" == type) {
                callback.sendEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.gesture.seek.player", "seek_type", "3")
                )
            }
        }
    }

    /**
     * Report danmaku set edit finish event.
     */
    @JvmStatic
    fun reportDanmakuSetEditFinish(
        adapter: PlayerAdapter,
        reportInfo: DanmakuSetReportInfo
    ) {
        // Each included info field is sent as its decimal string, so any field left unset reports
        // "0".
        adapter.postEvent(
            "BasePlayerEventNeuronsReportEvent",
            NeuronsEvents.NeuronsEvent(
                "player.player.danmaku-set.edit-finish.player",
                "ai_filter", "${reportInfo.aiFilter}",
                "danmaku_mask", "${reportInfo.danmakuMask}",
                "safe_subtitle", "${reportInfo.safeSubtitle}",
                "filter_type", "${reportInfo.filterType}",
                "attribute_set", "${reportInfo.attributeSet}",
                "danmaku_list", "${reportInfo.danmakuList}"
            )
        )
    }

    /**
     * Report AI filter status change.
     */
    @JvmStatic
    fun reportDanmakuAiFilter(host: DanmakuHost?, info: Triple2<Int?, Int?, Int?>) {
        // A null host sends nothing. The Triple2 slots map to keys in the order second to
        // "before", third to "after" and first to "default", and null becomes 0. For example,
        // first null, second 1 and third 2 give before "1", after "2" and default "0".
        host?.let {
            it.logInfo(
                "BasePlayerEventNeuronsReportEvent",
                NeuronsEvents.NeuronsEvent("player.player.danmaku-set.ai-filter.player",
                    "before", "${info.second ?: 0}",
                    "after", "${info.third ?: 0}",
                    "default", "${info.first ?: 0}")
            )
        }
    }

    /**
     * Mutable container for danmaku set edit finish report parameters.
     */
    class DanmakuSetReportInfo {
        /**
         * Every field starts at 0, so a caller only needs to set the values that differ before
         * reporting.
         */
        var aiFilter: Int = 0
        var danmakuMask: Int = 0
        var safeSubtitle: Int = 0
        var filterType: Int = 0
        var attributeSet: Int = 0
        var danmakuListFlag: Int = 0
        var danmakuList: Int = 0
    }

    /**
     * Generic triple container for AI filter status reporting.
     */
    class Triple2<F, S, T> {
        /**
         * All three slots start as null until they are assigned. reportDanmakuAiFilter reports a
         * null slot as "0".
         */
        var first: F? = null
        var second: S? = null
        var third: T? = null
    }
}
