package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * The room info's voice link section (NorraRiaRoomInfo.voiceInfo): whether the link is on for the
 * whole site (root_status 1), the room's current guest, and the voice banner's icon for each state.
 */
@Keep
class BiliLiveRoomVoiceInfo {
    @JvmField
    @JSONField(name = "root_status")
    var rootStatus: Int = 0

    @JvmField
    @JSONField(name = "voice_join_info")
    var voiceJoinInfo: VoiceJoinInfo? = null

    @JvmField
    @JSONField(name = "voice_join_columns")
    var vocieJoinColumns: VoiceJoinColumns? = null

    fun rootVoiceStatusIsOpen() = rootStatus == 1

    /** The banner's icon urls: closed, open, waiting for the anchor, and linking. */
    @Keep
    class VoiceJoinColumns {
        @JvmField
        @JSONField(name = "icon_close")
        var iconClose: String = ""

        @JvmField
        @JSONField(name = "icon_open")
        var iconOpen: String = ""

        @JvmField
        @JSONField(name = "icon_wait")
        var iconWait: String = ""

        @JvmField
        @JSONField(name = "icon_starting")
        var iconStarting: String = ""
    }
}
