/*
 * Carries the voice-link join settings that fastjson fills from the keys type, open_medal, guard,
 * users and medal_start; guard and medal_start start at 1 when absent. getDefaultVoiceLinkConfig
 * turns the current configType into four selectable option entries. It reads the selection flag
 * from this object but appends the entries to the list of the object passed in, which may or may
 * not be the same instance.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.support.annotation.Keep

import app.player.ResourceIds3.StringRes2

import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.live.interaction.getStringRes

import kotlin.jvm.JvmField

@Keep
class LiveStreamingVoiceLinkConfig {
    @JSONField(name = "type")
    @JvmField
    var configType: Int = 0
    @JSONField(name = "open_medal")
    @JvmField
    var openMedal: Int = 0
    @JSONField(name = "guard")
    @JvmField
    var guardType: Int = 1
    @JSONField(name = "users")
    @JvmField
    var whiteListUsers: ArrayList<VoiceLinkWhiteListUserInfo> = ArrayList()
    @JSONField(name = "medal_start")
    @JvmField
    var startMetalGrade: Int = 1

    var defaultConfigList: ArrayList<VoiceLinkDefaultConfig> = ArrayList()


    /**
     * Only exactly 1 means on; 0 or any other number reads as off.
     */
    fun isOpenMedal(): Boolean {
        return openMedal == 1
    }

    /**
     * Each call appends four more entries, so repeated calls on one target leave duplicates; for
     * configType 2, only the third entry has selected set, and a value outside 0 to 3 selects
     * none.
     */
    fun getDefaultVoiceLinkConfig(voiceLinkConfig: LiveStreamingVoiceLinkConfig): LiveStreamingVoiceLinkConfig {
        voiceLinkConfig.defaultConfigList.add(VoiceLinkDefaultConfig(configType == 0, getStringRes(StringRes2.live_streaming_all_config)))
        voiceLinkConfig.defaultConfigList.add(VoiceLinkDefaultConfig(configType == 1, getStringRes(StringRes2.live_streaming_guard_config), getStringRes(StringRes2.live_streaming_custom_setting), 1))
        voiceLinkConfig.defaultConfigList.add(VoiceLinkDefaultConfig(configType == 2, getStringRes(StringRes2.live_streaming_metal_config), getStringRes(StringRes2.live_streaming_custom_setting), 2))
        voiceLinkConfig.defaultConfigList.add(VoiceLinkDefaultConfig(configType == 3, getStringRes(StringRes2.live_streaming_luck_user_config), getStringRes(StringRes2.live_streaming_setting_back_list), 3))
        return voiceLinkConfig
    }

}
