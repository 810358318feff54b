package com.bilibili.norraria.videoliveplayer.net.beans.skin

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

/**
 * A room skin: the config.json of a downloaded skin package. The images are named by their file
 * in the package, the colours as "#RRGGBB" or "#AARRGGBB"; url is the package's address, set once
 * it is read from the cache.
 */
@Keep
class NorraRiaSkinItem {

    @JvmField
    @JSONField(serialize = false, deserialize = false)
    var url = ""

    @JvmField
    @JSONField(name = "vertical_image")
    var verticalDrawable = ""

    @JvmField
    @JSONField(name = "tab_image")
    var tabDrawable = ""

    @JvmField
    @JSONField(name = "danmu_image")
    var danmuDrawable = ""

    @JvmField
    @JSONField(name = "major_color")
    var majorColor = ""

    @JvmField
    @JSONField(name = "minor_color")
    var minorColor = ""

    @JvmField
    @JSONField(name = "highlight_color")
    var highlightColor = ""

    @JvmField
    @JSONField(name = "divider_color")
    var dividerColor = ""

    @JvmField
    @JSONField(name = "tag_color")
    var tagColor = ""
}
