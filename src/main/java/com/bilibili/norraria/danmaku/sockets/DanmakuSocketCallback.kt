/*
 * Callback contract, meant to be called on a worker thread, that reports danmaku socket status,
 * optionally with a delay, timeout or code.
 */
package com.bilibili.norraria.danmaku.sockets

import android.support.annotation.WorkerThread

@WorkerThread
interface DanmakuSocketCallback {
    /**
     * 返回弹幕相关的状态
     *
     * @param status SocketsStatus
     */
    fun onStatus(status: Int)

    /**
     * 携带延迟信息
     */
    fun onStatusWithTime(status: Int, delayTime: Long)

    /** 携带超时时间信息  */
    fun onTimeout(status: Int, timeOut: Long)

    fun onStatusWithCode(status: Int, code: Int)

}
