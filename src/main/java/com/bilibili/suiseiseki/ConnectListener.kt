/*
 * Contract for connection events, with constant codes for the connection type and the disconnect
 * reasons. The manager compares the what argument with CONNECT_ERROR_FAILED to set its
 * connectFailed flag.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep

@Keep
interface ConnectListener {
    companion object {
        const val TYPE_LELINK = 1
        const val TYPE_NEW_LELINK = 2
        const val TYPE_DLNA = 3
        const val TYPE_IM = 4

        const val CONNECT_INFO_DISCONNECT = 1;

        const val CONNECT_ERROR_IO = 1;
        const val CONNECT_ERROR_IM_WAITTING = 2;
        const val CONNECT_ERROR_IM_REJECT = 3;
        const val CONNECT_ERROR_IM_TIMEOUT = 4;
        const val CONNECT_ERROR_IM_BLACKLIST = 5;
        const val CONNECT_ERROR_FAILED = 2;
    }

    fun onConnect(deviceInfo: DeviceInfo, type: Int)
    fun onDisconnect(deviceInfo: DeviceInfo, what: Int, why: Int)
}
