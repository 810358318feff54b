/*
 * Sends live-room reports through LiveReportTask.ReportBuilder, with one method per event id.
 * reportRoomDisplay gathers the most state: it reads the theme, gift shielding, float window,
 * background play and danmaku settings from several preference stores. It turns the booleans into
 * 0/1 flags and sends everything as a URL-encoded JSON ReporterMap. The other methods send the
 * event id alone, a URL-encoded message, or a one-key map.
 */
package com.bilibili.norraria.videoliveplayer.report

import android.net.Uri
import android.preference.PreferenceManager
import app.player.MainSettingsStore
import app.player.PlayerSettings.DanmakuSettings
import app.LiveResources
import app.player.PrefsConfigStore
import com.bilibili.base.BiliContext
import com.bilibili.base.BiliPreferences

/**
 * 如果有很明显的上报分类，请单独添加方法
 */
object LiveReporter {

    fun reportRoomDisplay(from: Int, screenType: Int) {
        // Without an application context nothing is reported, and the method returns silently.
        val context = BiliContext.getApplication() ?: return
        // The value defaults to 2 when the key was never stored, and the raw int is reported as it
        // is.
        val theme = BiliPreferences.getInstance(context).getInt("theme_entries_current_key", 2)
        // A shield flag is reported as 1 when shielding is on and 0 when it is off. This is the
        // opposite of the float window and background flags below, where 0 means enabled.
        val effectShield = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(LiveResources.string.pref_key_shield_prop_effect), false)
        val giftDanmuShield = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(LiveResources.string.pref_key_shield_prop_danmu), false)
        val playConfig = PrefsConfigStore.getInstance()
        val danmakuMax = DanmakuSettings.getMaxOnScreen(context)
        // The scale factors fall back to 1, or 0.8 for stroke width, when unset, so an untouched
        // setting reports its default.
        val danmakuTextsizeScaleFactor = playConfig.getFloatConfig(context,
                "danmaku_textsize_scale_factor", 1f)
        val danmakuAlphaFactor = playConfig.getFloatConfig(context,
                "danmaku_alpha_factor", 1f)
        val danmakuStrokeWidthScaleFactor = playConfig.getFloatConfig(context,
                "danmaku_stroke_width_scaling", 0.8f)
        val danmakuDurationFactor = playConfig.getFloatConfig(context,
                "danmaku_duration_factor", 1f)
        //悬浮 0开启 1关闭
        val enableFloat = if (MainSettingsStore.getInstance().getBoolean(BiliContext.getApplication(), "live_float_window_is_open", true)) 0 else 1
        //背景播放 0开启 1关闭
        val enablePlayBackground = if (playConfig.getBooleanConfig(context, "pref_player_enable_background_music", false)) 0 else 1
        //弹幕方向：1：横屏 2：竖屏
        val danmakuViewType = when (screenType) {
            // Only screenType 1 reads the orientation preference: vertical (default true) gives 2,
            // otherwise 1. Any other screenType reports 0, for example screenType 2 yields
            // danmaku_orientation 0.
            1 -> {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(LiveResources.string.pref_key_danmaku_orientation_vertical), true)) 2 else 1
            }
            else -> 0
        }

        val reporterMap = ReporterMap()
                .addParams("theme", theme)
                .addParams("from", from)
                .addParams("gift_effect", if (effectShield) 1 else 0)
                .addParams("gift_danmaku", if (giftDanmuShield) 1 else 0)
                .addParams("danmaku_orientation",danmakuViewType)
                .addParams("small_screen", enableFloat)
                .addParams("background_play", enablePlayBackground)
                .addParams("danmaku_maximum", danmakuMax)
                .addParams("danmaku_alpha", danmakuAlphaFactor)
                .addParams("danmaku_speed", danmakuDurationFactor)
                .addParams("danmaku_font_size", danmakuTextsizeScaleFactor)
                .addParams("danmaku_stroke_width", danmakuStrokeWidthScaleFactor)
       // setParams puts the encoded map into msg, while the event id travels as the report's first
       // field.
       LiveReportTask.ReportBuilder()
                .setEventId("live_room_display").setParams(reporterMap)
                .send()
    }

    //上报神经元测试
    fun reportNeuronTest(){
        // There is no message or params here: only the event id is reported, and msg stays empty.
        LiveReportTask.ReportBuilder()
                .setEventId("live_room_detail_neuron_test")
                .send()
    }

    //上报 viewModel 实例化失败的情况
    fun reportViewModelError() {
        LiveReportTask.ReportBuilder().setEventId("live_room_get_viewModel_error").send()
    }

    fun reportInvalidPackage() {
        LiveReportTask.ReportBuilder().setEventId("live_socket_receive_invalid_package").send()
    }

    /**
     * The detail text is URL-encoded before sending, the same way setParams encodes its JSON.
     */
    fun reportConnectTimeout(timeOutDetail: String) {
        LiveReportTask.ReportBuilder().setEventId("live_socket_connect_timeout")
                .setMsg(Uri.encode(timeOutDetail))
                .send()
    }

    fun reportConnectDetail(detailMsg: String) {
        LiveReportTask.ReportBuilder().setEventId("live_socket_connect_detail")
                .setMsg(Uri.encode(detailMsg))
                .send()
    }

    fun reportFirstFrameShow(msg: String) {
        LiveReportTask.ReportBuilder().setEventId("first_frame_show")
                .setMsg(Uri.encode(msg))
                .send()
    }

    fun reportFirstFrameNew(msg: String) {
        LiveReportTask.ReportBuilder().setEventId("first_frame_new_543")
                .setMsg(Uri.encode(msg))
                .send()
    }

    /**
     * Success is sent as loader_so_successful 1 and failure as 0.
     */
    fun reportAgoraLoaderSo(successful: Boolean) {
        LiveReportTask.ReportBuilder()
                .setEventId("live_agora_loader_so")
                .setParams(ReporterMap().addParams("loader_so_successful", if (successful) 1 else 0))
                .send()
    }
}
