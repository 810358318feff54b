/*
 * Holds the voice-link entrance state parsed by fastjson and exposes it as booleans, each true
 * only when its raw field equals exactly 1. isShowEntrance is also true once isCmdData is set.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class LiveVoiceLinkEntranceStatus {
    @JSONField(name = "root_status")
    @JvmField
    var entranceStatus: Int = 0
    @JSONField(name = "apply_count")
    @JvmField
    var applyCount: Int = 0
    @JSONField(name = "notify_count")
    @JvmField
    var notifyCount: Int = 0
    @JSONField(name = "red_point")
    @JvmField
    var redPoint: Int = 0

    @JSONField(name = "room_status")
    @JvmField
    var voiceLinkStatus: Int = 0

    @JSONField(name = "refresh")
    @JvmField
    var refreshType: Int = 0

    /**
     * Not mapped by a JSONField; setting it forces isShowEntrance on whatever root_status says.
     */
    var isCmdData = false

    val isShowPoint: Boolean
        get() = redPoint == 1
    val isRefresh: Boolean
        get() = refreshType == 1
    val isShowEntrance: Boolean
        get() = isCmdData || entranceStatus == 1
    val isOpenVoiceLink: Boolean
        get() = voiceLinkStatus == 1

    /**
     * Leaves out refreshType and isCmdData.
     */
    override fun toString(): String {
        return "LiveVoiceLinkEntranceStatus(entranceStatus=$entranceStatus, applyCount=$applyCount, notifyCount=$notifyCount, redPoint=$redPoint, voiceLinkStatus=$voiceLinkStatus)"
    }

}
