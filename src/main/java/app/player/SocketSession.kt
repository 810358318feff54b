/*
 * Declares how a socket session is told of a new connection, given an event listener, and turned
 * on or off. onConnected is annotated to run on a worker thread.
 */
package app.player

import android.support.annotation.WorkerThread
import com.bilibili.norraria.danmaku.sockets.SocketEventListener
import java.nio.channels.SocketChannel

interface SocketSession {
    @WorkerThread
    fun onConnected(channel: SocketChannel)
    
    fun onMessage(listener: SocketEventListener?)
    
    fun setEnabled(enabled: Boolean)
}
