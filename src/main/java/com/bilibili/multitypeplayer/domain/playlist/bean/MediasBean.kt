/*
 * Mutable model of one playlist media entry holding counters, duration, owner, pages and a link.
 * Its nested types are separate classes from InfoBean's, and UpperBean.mid here is Long.
 */
package com.bilibili.multitypeplayer.domain.playlist.bean

import android.support.annotation.Keep

@Keep
class MediasBean {
    var attr: Int = 0
    var cnt_info: CntInfoBean? = null
    var cover: String? = null
    var duration: Int = 0
    var id: Long = 0
    var like_state: Int = 0
    var page: Int = 0
    var pages: List<PagesBean>? = null
    var title: String? = null
    var type: Int = 0
    var upper: UpperBean? = null
    /**
     * Unlike the other strings, this defaults to empty rather than null.
     */
    var link: String = ""

    @Keep
    class CntInfoBean {
        var collect: Int = 0
        var danmaku: Int = 0
        var play: Int = 0
        var reply: Int = 0
        var share: Int = 0
        var thumb_down: Int = 0
        var thumb_up: Int = 0
    }

    @Keep
    class UpperBean {
        var face: String? = null
        var followed: Int = 0
        var mid: Long = 0
        var name: String? = null
        var vipPayType: Int = 0
        var vip_due_date: Long = 0
        var vip_statue: Int = 0
        var vip_type: Int = 0
    }

    @Keep
    class PagesBean {
        var duration: Int = 0
        var from: String? = null
        var id: Long = 0
        var page: Int = 0
        var title: String? = null
    }
}
