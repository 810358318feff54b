/*
 * Installs two hooks on an AudioPlayer. A right filter rejects sources flagged as disabled that
 * lack rights, and an error callback decides whether to block playback on mobile networks. Both
 * hooks post player events with numeric codes. The enabled flag is shared by every attached player
 * and is switched by enable and disable. Only handleError reads it.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.content.Context
import android.text.TextUtils
import app.player.NetworkMonitor
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.RouterHelper
import tv.danmaku.android.log.BLog

object AudioInterpreterHelper {
    private const val TAG = "AudioInterpreterHelper"

    private var enabled: Boolean = false

    fun attach(context: Context, player: AudioPlayer) {
        registerRightFilter(context, player)

        registerErrorCallback(context, player)
    }

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
    }

    private fun registerErrorCallback(context: Context, player: AudioPlayer) {
        player.setErrorCallback(object : PlayerControl.ResultCallback<AudioSource> {
            override fun handleError(selectedSource: AudioSource, e: Throwable?): Boolean {
                // This returns true only when the wifi-only setting is off, enabled is false, and
                // shouldBlockOnMobile holds.
                return !RouterHelper.isAudioWifiOnly(context) && !enabled && shouldBlockOnMobile(selectedSource, e)
            }

            override fun notifyError(selectedSource: AudioSource, e: Throwable?) {
                // This runs regardless of enabled or the wifi-only setting. It posts 1002 with the
                // urlResponse size, or 0 when urlResponse is null.
                if (shouldBlockOnMobile(selectedSource, e)) {
                    player.postEvent(1002, selectedSource.urlResponse?.size ?: 0)
                }
            }
        })
    }

    private fun registerRightFilter(context: Context, player: AudioPlayer) {
        player.setRightFilter(object : PlayerControl.Filter2<AudioSource> {
            override fun test(selectedSource: AudioSource): Boolean {
                // When rejecting a source, the filter posts 1001 with its url and id and returns
                // true.
                return if (AudioFlags.hasDisabledFlag(selectedSource.attr) && !selectedSource.isHasRight) {
                    player.postEvent(1001, selectedSource.url, selectedSource.id)
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * Returns true on a mobile network for a non-local source, unless free-stream state is on and
     * e is not a FreeDataFailException. For example, with mobile on, an http URL and free state
     * on, a null e gives false, and a FreeDataFailException gives true.
     */
    private fun shouldBlockOnMobile(source: AudioSource, e: Throwable?): Boolean {
        val mobile = NetworkMonitor.getInstance().isMobile()
        val url = source.url
        // A source counts as local only when its url is non-empty and starts with "file:".
        val isLocal = !TextUtils.isEmpty(url) && (url?.startsWith("file:") == true)

        BLog.i(TAG, "mobile:$mobile file:$isLocal")
        return mobile && !isLocal && !(FreeStreamHelper.isFreeState() && (e == null || e !is FreeStreamHelper.FreeDataFailException))
    }
}
