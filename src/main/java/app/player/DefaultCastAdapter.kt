package app.player

import android.content.Context
import com.bilibili.suiseiseki.BiliCastAdapter
import com.bilibili.suiseiseki.BrowseListener
import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.DeviceInfo
import com.bilibili.suiseiseki.PlayerListener

/**
 * Stand-in for the screen-casting engine (the TVs and boxes on the local network that a video is
 * cast to): no such device answers here, so a browse finds none; with no device to reach, connect
 * and the player commands do nothing.
 */
class DefaultCastAdapter : BiliCastAdapter {
    private var browseListener: BrowseListener? = null

    override fun init(context: Context, success: (() -> Unit)?, failed: ((Int) -> Unit)?) {
        success?.invoke()
    }

    override fun setPlayerListener(listener: PlayerListener?) {}

    override fun setConnectListener(listener: ConnectListener?) {}

    override fun setBrowseListener(listener: BrowseListener?) {
        browseListener = listener
    }

    override fun restoreConnectState() {}

    override fun saveConnectState() {}

    override fun connect(deviceInfo: DeviceInfo) {}

    override fun disconnect(deviceInfo: DeviceInfo) {}

    override fun play(url: String, type: Int) {}

    override fun pause() {}

    override fun resume() {}

    override fun seekTo(p: Int) {}

    override fun setVolume(percent: Int) {}

    override fun volumeUp() {}

    override fun volumeDown() {}

    override fun browse() {
        browseListener?.onSuccess(emptyList())
    }

    override fun stopBrowse() {}

    override fun release() {}
}
