/*
 * Mutable playlist info model holding counters, cover, owner and media count, with nested counter
 * and owner types. @Keep asks the code shrinker to keep these classes and their member names.
 */
package com.bilibili.multitypeplayer.domain.playlist.bean

import android.support.annotation.Keep

@Keep
class InfoBean {
    var attr: Int = 0
    var cnt_info: CntInfoBean? = null
    var cover: String? = null
    var cover_type: Int = 0
    var ctime: Int = 0
    var fav_state: Int = 0
    var fid: Long = 0
    var id: Long = 0
    var intro: String? = null
    var like_state: Int = 0
    var media_count: Int = 0
    /**
     * Int here, while MediasBean.UpperBean.mid is Long.
     */
    var mid: Int = 0
    var mtime: Int = 0
    var title: String? = null
    var type: Int = 0
    var upper: UpperBean? = null

    /**
     * No floor is applied, so removing more than media_count leaves it negative. For example, 3
     * minus 5 gives -2.
     */
    fun removeMedia(count: Int) {
        media_count -= count
    }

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
        var mid: Int = 0
        var name: String? = null
        var vipPayType: Int = 0
        var vip_due_date: Long = 0
        var vip_statue: Int = 0
        var vip_type: Int = 0
    }
}
