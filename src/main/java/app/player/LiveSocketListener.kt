package app.player

import com.bilibili.norraria.danmaku.sockets.SocketEventListener

/**
 * Adds room-close and room-limit callbacks to the base socket events.
 */
interface LiveSocketListener : SocketEventListener {
    fun onReceiveCloseEvent(roomId: Long)
    fun onReceiveSysLimitEvent(liveSysLimitSktEvent: LiveSysLimitSktEvent)
}
