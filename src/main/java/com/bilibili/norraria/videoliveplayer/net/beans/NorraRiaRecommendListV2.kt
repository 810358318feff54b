/*
 * Maps a recommended-room list response through fastjson into a title and a list of RecommendItem
 * entries, each holding one room's stream addresses, quality options and follow state. These are
 * plain Kotlin properties without @JvmField, so fastjson goes through their generated getters and
 * setters.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo

@Keep
class NorraRiaRecommendListV2  {
    var areaId:Long = 0
    @JSONField(name = "title")
    var title: String = ""
    @JSONField(name = "list")
    var list: ArrayList<RecommendItem> = arrayListOf()

    @Keep
    class RecommendItem {
        @JSONField(name = "online")
        var online:Int = 0
        @JSONField(name = "room_id")
        var roomId:Long = 0
        @JSONField(name = "title")
        var title:String = ""
        @JSONField(name = "uname")
        var name:String = ""
        @JSONField(name = "cover")
        var cover:String = ""
        @JSONField(name = "area_id")
        var areaId:Long = 0
        @JSONField(name = "area_name")
        var areaName:String = ""
        @JSONField(name = "current_qn")
        var mCurrentQN:Int = 0
        // Defaults to -1 when live_screen_type is missing. mQualityDescription, just below, stays
        // null in that case rather than becoming an empty list.
        @JSONField(name = "live_screen_type")
        var broadcastType:Int = -1
        @JSONField(name = "quality_description")
        var mQualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? = null
        @JSONField(name = "play_url")
        var playUrl: String = ""
        @JSONField(name = "play_url_h256")
        var playUrlH256: String = ""
        @JSONField(name = "is_followed")
        var isFocus:Boolean = false
        @JSONField(name = "pendent_ru")
        var pendentRu:String = ""
        @JSONField(name = "pendent_ru_color")
        var pendentRuColor:String = ""
        @JSONField(name = "pendent_ru_pic")
        var pendentRuPic:String = ""
    }
}
