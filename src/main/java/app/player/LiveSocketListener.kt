package app.player

import com.bilibili.norraria.danmaku.beans.CommandResponse

/**
 * The events of a room's danmaku connection (DanmuSocket), with the room-close and room-limit
 * commands.
 */
interface LiveSocketListener {
    fun onConnected()
    fun onDisconnected()
    fun onError(code: Int, msg: String?)
    fun onErrorCode(code: Int)
    fun onCommand(response: CommandResponse?)
    fun onPopularityChanged(count: Long)
    fun onCountChanged(count: Long)
    fun onReceiveCloseEvent(roomId: Long)
    fun onReceiveSysLimitEvent(liveSysLimitSktEvent: LiveSysLimitSktEvent)
}
