/*
 * Pairs playlist info with its media list, and either may be null.
 */
package com.bilibili.multitypeplayer.domain.playlist.bean

import android.support.annotation.Keep

@Keep
class PlaylistDetailBean {
    var info: InfoBean? = null
    var medias: kotlin.collections.ArrayList<MediasBean>? = null
}
