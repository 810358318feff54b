/*
 * Describes one user from the users list of a voice-link config, parsed by fastjson and marked
 * Serializable.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

import kotlin.jvm.JvmField

@Keep
class VoiceLinkWhiteListUserInfo : Serializable {
    @JSONField(name = "guard")
    @JvmField
    var guardLevel: Int = 0
    @JSONField(name = "medal_level")
    @JvmField
    var medalLevel: Int = 0
    @JSONField(name = "medal_color")
    @JvmField
    var medalNameColor: Int = 0
    @JSONField(name = "uid")
    @JvmField
    var uid: Long = 0
    @JSONField(name = "user_level")
    @JvmField
    var userLevel: Int = 0
    @JSONField(name = "user_level_color")
    @JvmField
    var userLevelColor: Int = 0
    /**
     * These strings start as empty text but are typed nullable, so readers must still handle null.
     */
    @JSONField(name = "name")
    @JvmField
    var userName: String? = ""
    @JSONField(name = "head_pic")
    @JvmField
    var userPic: String? = ""
    @JSONField(name = "medal_name")
    @JvmField
    var medalName: String? = ""
}
