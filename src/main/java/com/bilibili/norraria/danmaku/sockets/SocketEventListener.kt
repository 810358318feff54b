/*
 * Worker-thread listener for socket connect and disconnect events, incoming messages, error codes
 * and a heartbeat send hook.
 */
package com.bilibili.norraria.danmaku.sockets

import android.support.annotation.WorkerThread

@WorkerThread
interface SocketEventListener {
    fun onConnected()
    fun onDisconnected()
    fun onMessage(message: String)
    fun onError(errCode: Int)
    fun sendMessage(heartBeat: String)
}
