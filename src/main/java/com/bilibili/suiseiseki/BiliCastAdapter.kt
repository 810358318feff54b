/*
 * Declares the contract the manager drives: initialization with success or failure callbacks,
 * listener registration, device discovery, connect and disconnect, playback and volume control,
 * and saving or restoring connection state. Results come back through the registered listeners,
 * not return values.
 */
package com.bilibili.suiseiseki

import android.content.Context
import android.support.annotation.Keep

@Keep
public interface BiliCastAdapter {
    fun init(context: Context, success: (() -> Unit)?, failed: ((Int) -> Unit)?)
    fun setPlayerListener(listener: PlayerListener?)
    fun setConnectListener(listener: ConnectListener?)
    fun setBrowseListener(listener: BrowseListener?)
    fun restoreConnectState()
    fun saveConnectState()
    fun connect(deviceInfo: DeviceInfo)
    fun disconnect(deviceInfo: DeviceInfo)
    fun play(url: String, type: Int)
    fun pause()
    fun resume()
    fun seekTo(p: Int)
    fun setVolume(percent: Int)
    fun volumeUp()
    fun volumeDown()
    fun browse()
    fun stopBrowse()
    fun release()
}
