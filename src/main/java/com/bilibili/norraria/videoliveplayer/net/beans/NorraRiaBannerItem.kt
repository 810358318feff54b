/*
 * Holds one banner entry read by fastjson from the id, img, link and title keys; any absent key
 * keeps its default.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField

class NorraRiaBannerItem {
    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(name = "img")
    var img: String = ""

    @JSONField(name = "link")
    var link: String = ""

    @JSONField(name = "title")
    var title: String = ""
}
