/*
 * Listens for player errors and, for one specific what/extra code range, reports a decode-error
 * event with the room id, quality count and current quality. It may then show a toast suggesting
 * one quality level lower. start registers the error listener and a quality-switch subscription
 * that clears the toast timer. onError hands work to reportDecodeError, which builds the report
 * map and picks a suggestion through resolveSuggestedQuality and getQualityLabel before
 * showErrorToast reports and throttles. lastToastTime is the only mutable state, shared between
 * the event listener and the toast throttle.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import app.player.EventDispatcher
import app.player.RemoteConfig
import app.player.ResourceIds
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.PlayerQualityUtils
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * 硬解失败处理：上报并提示切换清晰度
 */

class LivePlayerDecodeErrorWorker : BasePlayerWorker(), IMediaPlayer.OnErrorListener {

    /**
     * Epoch millis when the current toast window started; 0 means the next eligible error may show
     * a toast at once.
     */
    private var lastToastTime: Long = 0
    /**
     * Quality codes are kept as strings because the current quality is read as an Int and
     * converted with toString before it is matched against them.
     */
    private val qualityDefault = "0"
    private val qualityLow = "2"
    private val qualityHigh = "3"
    private val qualitySuperHigh = "4"

    private val toastTimeKey = "live_player_decode_error_toast_time"
    private val roomIdKey = "roomid"
    private val definitionKey = "definition"
    private val currentDefinitionKey = "current_definition"

    private val defaultToastInterval = 15 * 60
    /**
     * Read once when the worker is built, in seconds; the default 15 * 60 gives 900 s, which
     * showErrorToast compares as 900000 ms.
     */
    private val toastIntervalSeconds = RemoteConfig.getInstance().getInt(toastTimeKey, defaultToastInterval)

    override fun start() {
        //监听播放错误回调
        playerCore?.addOnErrorListener(this)

        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any) {
                event?.let {
                    // A quality switch clears the throttle, so a decode error on the new quality
                    // can show a toast immediately.
                    when (event) {
                        "LivePlayerEventLiveRoomSwitchQuality" ->
                            lastToastTime = 0
                    }

                }
            }
        }, "LivePlayerEventLiveRoomSwitchQuality")
    }

    override fun stop() {

    }

    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        // Only what == -10000 with extra strictly inside (-110000, -100000) qualifies; for
        // example, extra -100000 itself is ignored.
        if (what == -10000 && extra > -110000 && extra < -100000) {
            //硬解码失败,上报并 toast 提示，默认 15min 内只提示一次
            postAction {
                reportDecodeError()
            }
        }

        // Returning false leaves the error unconsumed, so this listener only observes it.
        return false
    }

    private fun reportDecodeError() {
        // Nothing is reported, and no toast is shown, when the media resource or its playIndex is
        // null.
        val resource = playerParams?.videoParams?.getMediaResource()
        resource?.let {
            resource.playIndex?.let {
                val paramsAccessor = ParamsAccessor.create(playerParams)
                // A missing value defaults to 0, so currentQuality becomes "0";
                // resolveSuggestedQuality never suggests anything for that value.
                val currentQuality = paramsAccessor.getParam("bundle_key_player_params_live_player_current_quality", 0).toString()
                // Depending on PlayerQualityUtils, the list holds either each description's mDesc
                // or the raw quality list.
                val qualityList = if (usesQualityDescriptions(paramsAccessor)) {
                    val descriptions = paramsAccessor.getParam<ArrayList<LivePlayerInfo.QualityDescription>>("bundle_key_player_params_live_player_quality_description", null)
                    val list = ArrayList<String>()
                    for (description in descriptions) {
                        list.add(description.mDesc)
                    }
                    list
                } else {
                    paramsAccessor.getParam<ArrayList<String>>("bundle_key_player_params_live_player_quality_list", null)
                }

                val reporterMap = ReporterMap()
                reporterMap.addParams(roomIdKey, paramsBundle?.getParam<Int>("bundle_key_player_params_live_room_id", 0)?.toString())

                // definition is the list size, for example 3 for ["2","3","4"]; with no list or an
                // empty list it is reported as 1.
                if (qualityList != null && qualityList.isNotEmpty()) {
                    val qualitySize = qualityList.size
                    reporterMap.addParams(definitionKey, qualitySize)
                    reporterMap.addParams(currentDefinitionKey, currentQuality)

                    //当前清晰度可以降一级时,提示切换到的清晰度
                    val errToastStr = resolveSuggestedQuality(currentQuality, qualityList)
                    // Passing -1 and null still sends the report, but showErrorToast then shows no
                    // text.
                    if (errToastStr != null) {
                        showErrorToast(ResourceIds.LiveStringIds.tip_of_switch_quality, errToastStr, reporterMap)
                    } else {
                        showErrorToast(-1, null, reporterMap)
                    }
                } else {
                    //没有清晰度列表
                    reporterMap.addParams(definitionKey, 1)
                    reporterMap.addParams(currentDefinitionKey, currentQuality)
                    showErrorToast(-1, null, reporterMap)
                }


            }
        }
    }

    private fun usesQualityDescriptions(params: ParamsAccessor): Boolean {
        return PlayerQualityUtils.hasQualityDescription(params)
    }

    private fun showErrorToast(resId: Int, quality: String?, reportMap: ReporterMap) {
        // The report is sent on every call, before the throttle check and independent of it.
        val clickEventTask = LiveClickEventTask.Builder()
                .setEventId("room_video_ijk_crash_show")
                .setParams(reportMap, true)
                .build()
        clickEventTask.report()

        val isVerticalFull = paramsBundle?.getParam<Boolean>("bundle_key_player_params_live_is_vertical_full", false) ?: false
        val current = System.currentTimeMillis()
        // With the 900 s default, an error 600000 ms after the last window start shows no toast;
        // vertical full screen suppresses the toast entirely.
        if (current - lastToastTime > toastIntervalSeconds * 1000 && !isVerticalFull) {
            lastToastTime = current
            context?.let {
                // Text is shown only for a positive resource id together with a resolved quality
                // label.
                if (resId > 0 && quality != null) {
                    val str = it.getString(resId, quality)
                    ToastHelper.showLong(BiliContext.getApplication(), str)
                }
            }
        }
    }

    /**
     * 当前清晰度是超清且列表中有高清,则提示 高清
     * 当前清晰度是高清且列表中有流畅,则提示 流畅
     * 其他情况不提示
     */
    private fun resolveSuggestedQuality(currentQuality: String?, qualityList: List<String>): String? {
        // For example, current "4" with list ["2","3","4"] suggests the qualityHigh label, and
        // current "3" needs "2" in the list; every other case, including "2" or "0", returns null.
        return if (currentQuality == qualitySuperHigh && qualityList.contains(qualityHigh)) {
            getQualityLabel(qualityHigh)
        } else if (currentQuality == qualityHigh && qualityList.contains(qualityLow)) {
            getQualityLabel(qualityLow)
        } else {
            null
        }
    }

    private fun getQualityLabel(quality: String?): String? {
        val context = context
        // Without a context there is no label, so resolveSuggestedQuality yields null and no text
        // is shown; unknown codes fall back to the default label.
        return if (context != null) {
            when (quality) {
                qualityDefault -> context.getString(ResourceIds.LiveStringIds.live_quality_default)
                qualityLow -> context.getString(ResourceIds.LiveStringIds.live_quality_low)
                qualityHigh -> context.getString(ResourceIds.LiveStringIds.live_quality_high)
                qualitySuperHigh -> context.getString(ResourceIds.LiveStringIds.live_quality_super_high)
                else -> context.getString(ResourceIds.LiveStringIds.live_quality_default)
            }
        } else null
    }

}
