/*
 * Extension functions on LiveRoomVoiceViewModel that send voice-chat analytics events through
 * LiveEventReporter.reportCommonEvent. Each one starts a parameter map from the view model's
 * roomIdParams, adds the current user's uid taken from roomData, appends fields specific to the
 * event, and reports it under a fixed event name. The functions that take a type pass it through
 * stateText, which sends the value as "turnon", so all of them encode type the same way.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice

import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinApplyCheck

fun LiveRoomVoiceViewModel.reportVoiceClick() {
    LiveEventReporter.reportCommonEvent(
        "room_vcommunication_click",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
    )
}

/**
 * The queue value is passed through unchanged, next to the translated type.
 */
fun LiveRoomVoiceViewModel.reportApplicationShow(type: Int, queue: Int) {
    val turnon = stateText(type)
    LiveEventReporter.reportCommonEvent(
        "vcommunication_application_show",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("queue", queue)
            .addParams("turnon", turnon)
    )
}

fun LiveRoomVoiceViewModel.reportApplicationClick(type: Int) {
    val turnon = stateText(type)
    LiveEventReporter.reportCommonEvent(
        "vcommunication_application_click",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("turnon", turnon)
    )
}

fun LiveRoomVoiceViewModel.reportApplicationSend(type: Int) {
    val turnon = stateText(type)
    LiveEventReporter.reportCommonEvent(
        "vcommunication_application_send",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("turnon", turnon)
    )
}

fun LiveRoomVoiceViewModel.reportApplicationCancel(type: Int) {
    val turnon = stateText(type)
    LiveEventReporter.reportCommonEvent(
        "vcommunication_application_cancel",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("turnon", turnon)
    )
}

fun LiveRoomVoiceViewModel.reportApplicationAlter(type: Int) {
    val turnon = stateText(type)
    LiveEventReporter.reportCommonEvent(
        "vcommunication_application_alter",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("turnon", turnon)
    )
}

/**
 * The length is reported exactly as the caller supplies it; no unit conversion happens here.
 */
fun LiveRoomVoiceViewModel.reportHangup(length: Long) {
    LiveEventReporter.reportCommonEvent(
        "vcommunication_hangup",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("length", length)
    )
}

/**
 * The category, guard and medalStart fields are copied directly from the apply check result, with
 * medalStart sent under the name medal_start.
 */
fun LiveRoomVoiceViewModel.reportConditionShow(voiceJoinApplyCheck: VoiceJoinApplyCheck) {
    LiveEventReporter.reportCommonEvent(
        "vcommunication_condition_show",
        buildReporterMap(roomIdParams)
            .addParams("userid", roomData.getUid())
            .addParams("category", voiceJoinApplyCheck.category)
            .addParams("guard", voiceJoinApplyCheck.guard)
            .addParams("medal_start", voiceJoinApplyCheck.medalStart)
    )
}

/**
 * Type 1 maps to "on" and type 2 maps to "off"; any other value, such as the 0 that a bundle
 * without the key produces in the fragment, is reported as "unknown".
 */
private fun stateText(type: Int) = when (type) {
    1 -> "on"
    2 -> "off"
    else -> "unknown"
}
