/*
 * Carries one revenue red-dot entry read by fastjson: the banner it belongs to, its own id, an
 * icon type string and an icon address.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

/**
 * 营收红点
 */
@Keep
class NorraRiaBannerRedNotice {

    /**
     * banner id
     */
    @JvmField
    @JSONField(name = "banner_id")
    var bannerId: Long = 0

    /**
     * 红点入口 id
     */
    @JvmField
    @JSONField(name = "id")
    var id: Long = 0

    /**
     * 红点入口 icon 类型
     */
    @JvmField
    @JSONField(name = "type")
    var type: String = ""

    /**
     * 图标地址
     */
    @JvmField
    @JSONField(name = "icon")
    var icon: String = ""

    /**
     * REVENUE_TYPE is the only type value this class names. Because type defaults to an empty
     * string, a payload without a type key never matches it.
     */
    companion object {
        const val REVENUE_TYPE = "revenue_banner"
    }
}
