/*
 * Models a voice-link payload parsed by fastjson: a count, the current link status, an optional
 * list of users and a numeric type matched against the companion's apply and remind codes.
 * VoiceLinkConnectStatusInfo describes the room switch and the user currently linked, while
 * VoiceLinkConnectUserItem describes one listed user. Both default their numbers to 0 and their
 * strings to empty text, so absent keys do not leave those fields null.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class LiveStreamingVoiceLinkUserData {
    @JSONField(name = "count")
    @JvmField
    var count: Int = 0
    /**
     * Stays null when the status key is missing, so readers must check it before use.
     */
    @JSONField(name = "status")
    @JvmField
    var linkStatus: VoiceLinkConnectStatusInfo? = null
    /**
     * Also null when the key is absent, which is distinct from an empty list.
     */
    @JSONField(name = "list")
    @JvmField
    var list: List<VoiceLinkConnectUserItem>? = null
    /**
     * [ROOM_VOICE_LINK_APPLY_TYPE] 申请连麦
     */
    @JSONField(name = "type")
    @JvmField
    var type: Int = 0

    /**
     * Candidate values for type; any other number matches neither constant.
     */
    companion object {
        const val ROOM_VOICE_LINK_APPLY_TYPE = 1
        const val ROOM_VOICE_LINK_REMIND_TYPE = 2
    }

    @Keep
    class VoiceLinkConnectStatusInfo {
        @JSONField(name = "guard")
        @JvmField
        var connectedGuard: Int = 0
        @JSONField(name = "medal_color")
        @JvmField
        var connectedMedalColor: Int = 0
        @JSONField(name = "medal_level")
        @JvmField
        var connectedMedalLevel: Int = 0
        @JSONField(name = "uid")
        @JvmField
        var connectedUid: Long = 0
        @JSONField(name = "user_level")
        @JvmField
        var connectedUserLevel: Int = 0
        @JSONField(name = "user_level_color")
        @JvmField
        var connectedUserLevelColor: Int = 0
        /**
         * 连麦是否开播 0-未开播；1-已开播
         */
        @JSONField(name = "room_status")
        @JvmField
        var openType: Int = 0
        /**
         * 0-关闭；1-开启
         */
        @JSONField(name = "status")
        @JvmField
        var status: Int = 0

        @JSONField(name = "user_name")
        @JvmField
        var connectedUname: String = ""
        @JSONField(name = "head_pic")
        @JvmField
        var connectedAvatar: String = ""
        @JSONField(name = "medal_name")
        @JvmField
        var connectedMedalName: String = ""

        /**
         * CONNECTED and OPEN are both 1, and UNCONNECT and CLOSE are both 0, so a raw number alone
         * cannot tell which meaning applies; the field being compared decides.
         */
        companion object {
            /**
             * 正在和连麦
             */
            const val ROOM_VOICE_LINK_STATUS_CONNECTED = 1

            /**
             * 未连麦
             */
            const val ROOM_VOICE_LINK_STATUS_UNCONNECT = 0

            /**
             * 房间连麦开启盟总状态
             */
            const val ROOM_VOICE_LINK_OPEN = 1

            /**
             * 房间连麦关闭总状态
             */
            const val ROOM_VOICE_LINK_CLOSE = 0

            /**
             * 房间连麦开启状态目前支持1,2,3
             */
            const val ROOM_VOICE_LINK_GUARD_LEVEL_1 = 1
            /**
             * None of these levels is 0, which is what the guard fields hold when the key is
             * absent.
             */
            const val ROOM_VOICE_LINK_GUARD_LEVEL_2 = 2
            const val ROOM_VOICE_LINK_GUARD_LEVEL_3 = 3
        }

    }

    /**
     * One entry of list; createTime is read as a Long from create_at, and the level, medal and
     * guard figures are plain ints.
     */
    @Keep
    class VoiceLinkConnectUserItem {
        @JSONField(name = "create_at")
        @JvmField
        var createTime: Long = 0
        @JSONField(name = "uid")
        @JvmField
        var uid: Long = 0
        @JSONField(name = "guard")
        @JvmField
        var userGuard: Int = 0
        @JSONField(name = "user_level")
        @JvmField
        var userLevel: Int = 0
        @JSONField(name = "user_level_color")
        @JvmField
        var userLevelColor: Int = 0
        @JSONField(name = "medal_color")
        @JvmField
        var userMedalColor: Int = 0
        @JSONField(name = "medal_level")
        @JvmField
        var userMedalLevel: Int = 0
        @JSONField(name = "user_msg")
        @JvmField
        var userMsg: String = ""
        @JSONField(name = "user_name")
        @JvmField
        var userName: String = ""
        @JSONField(name = "head_pic")
        @JvmField
        var userAvatar: String = ""
        @JSONField(name = "medal_name")
        @JvmField
        var userMedalName: String = ""
    }
}
