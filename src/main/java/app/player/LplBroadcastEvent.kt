/*
 * Wraps a NorraRiaLPLBroadcastInfo as a socket event whose equality and hash come entirely from
 * that info object.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.danmaku.models.NorraRiaLPLBroadcastInfo

class LplBroadcastEvent(val lolActionInfo: NorraRiaLPLBroadcastInfo) : BaseSocketEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LplBroadcastEvent) return false

        if (lolActionInfo != other.lolActionInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // This matches equals, which compares only lolActionInfo, so equal events hash alike.
        return lolActionInfo.hashCode()
    }

    override fun toString(): String {
        return "LPLBroadCastEvent(lolActionInfo=$lolActionInfo)"
    }

}
