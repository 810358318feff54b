/*
 * Holds an optional BiliLiveUserMedalInfo together with a nullable hasSetedValue flag.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserMedalInfo

data class LiveWearedMedalBean(
    val medalInfo: BiliLiveUserMedalInfo?,
    val hasSetedValue: Boolean?
)
