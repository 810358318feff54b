/*
 * Opens a danmaku socket for a live room and sends its events to one LiveSocketListener. connect
 * creates the socket only if none is held, registers a LiveSystemCommandHandler and the listener
 * on it, then connects with the room parameters. release tears the socket down and clears the
 * reference, so a later connect builds a fresh one.
 */
package app.player

import com.bilibili.bililive.videoliveplayer.danmu.LiveSocketParams
import tv.danmaku.android.log.BLog

class AttentionDanmuClient(private val listener: LiveSocketListener) {

    private var socket: DanmuSocket? = null

    fun connect(liveSocket: LiveSocketParams) {
        BLog.d("live_socket", "Attention Danmu Connect : start connect $liveSocket")
        init(liveSocket)
    }

    fun release() {
        socket?.release()
        socket = null
        BLog.d("live_socket", "Attention Danmu releaseSocket")
    }

    private fun init(liveSocket: LiveSocketParams) {
        BLog.d("live_socket", "Attention Danmu init")

        if (socket == null) {
            socket = DanmuSocket("watch")
        }

        socket?.apply {
            registerHandler(LiveSystemCommandHandler(listener))
            setListener(listener)
            connect(liveSocket.roomId, liveSocket.uid, liveSocket.host, liveSocket.port, liveSocket.token)
        }
    }
}
