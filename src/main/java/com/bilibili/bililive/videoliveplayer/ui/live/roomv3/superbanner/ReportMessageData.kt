/*
 * Holds a room id and a url, which fastjson maps to the keys room_id and url.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3.superbanner

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
internal class ReportMessageData {
    @JSONField(name = "room_id")
    var roomId: Long = 0L

    @JSONField(name = "url")
    var url: String? = null
}
