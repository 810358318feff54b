/*
 * Implements every LiveSocketListener callback as a no-op, so a subclass overrides only the events
 * it needs.
 */
package app.player

import com.bilibili.norraria.danmaku.beans.CommandResponse

/**
 * Open for that reason; an instance used directly ignores connection, error, command, count and
 * room events alike.
 */
open class EmptyLiveSocketListener : LiveSocketListener {
    override fun onReceiveCloseEvent(roomId: Long) {
    }

    override fun onReceiveSysLimitEvent(liveSysLimitSktEvent: LiveSysLimitSktEvent) {
    }

    override fun onConnected() {
    }

    override fun onError(code: Int, msg: String?) {
    }

    override fun onErrorCode(code: Int) {
    }

    override fun onCommand(response: CommandResponse?) {
    }

    override fun onDisconnected() {
    }

    override fun onPopularityChanged(count: Long) {
    }

    override fun onCountChanged(count: Long) {
    }
}
