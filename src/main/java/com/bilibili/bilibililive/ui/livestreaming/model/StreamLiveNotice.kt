/*
 * Holds a notice message that fastjson fills from its snake_case keys into public fields,
 * including full- and half-screen configs, two message texts and a link. @Keep keeps these names
 * intact for that reflective mapping.
 */
package com.bilibili.bilibililive.ui.livestreaming.model

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class StreamLiveNotice {
    @JSONField(name = "msg_type")
    @JvmField
    var msgType: Int = 0
    @JSONField(name = "real_roomid")
    @JvmField
    var realRoomId: Long = 0
    @JSONField(name = "roomid")
    @JvmField
    var roomId: Long = 0
    @JSONField(name = "full")
    @JvmField
    var fullConfig: NoticeConfig? = null
    @JSONField(name = "half")
    @JvmField
    var halfConfig: NoticeConfig? = null
    @JSONField(name = "msg_common")
    @JvmField
    var msgCommon: String? = ""
    @JSONField(name = "msg_self")
    @JvmField
    var msgSelf: String? = ""
    @JSONField(name = "link_url")
    @JvmField
    var url: String? = ""
    /**
     * Defaults to -1 when the key is missing from the message.
     */
    @JSONField(name = "shield_uid")
    @JvmField
    var shieldUid: Long = -1

    /**
     * True only when msg_type is exactly 9; the default of 0 reads as false.
     */
    val isBattle: Boolean
        get() {
            return msgType == 9
        }
}
