/*
 * Two integer flags set through chained setters returning this; LiveWatchTimeBody JSON-encodes an
 * instance into watch_status.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

import android.support.annotation.Keep

@Keep
class Msg {
    var screen_status: Int = 0
    var pk_id: Int = 0

    fun screenStatus(screenStatus: Int): Msg {
        this.screen_status = screenStatus
        return this
    }

    fun pkId(pkId: Int): Msg {
        this.pk_id = pkId
        return this
    }
}
