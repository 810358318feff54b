/*
 * Records first-frame progress for the detail page by turning player events into numbered steps on
 * BangumiDetailFirstFrameMonitor. Resolve begin, success and failure map to steps 30, 31 and 32.
 * The first start after preparation maps to 50, and the first rendered video frame maps to 40.
 */
package com.bilibili.bangumi.player.monitor

import android.os.Bundle
import app.player.EventHub
import app.player.PlayerContext2
import com.bilibili.bangumi.data.common.monitor.BangumiDetailFirstFrameMonitor
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.ijk.media.player.IMediaPlayer

class MonitorAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {

    override fun onAttached() {
        super.onAttached()
        // Only these four names reach onEvent, so an event added to the when below must also be
        // registered here or it never arrives.
        registerEvent(this,
                "DemandPlayerEventFirstStartAfterPrepared",
                "BasePlayerEventResolveBegin",
                "BasePlayerEventResolveSuccess",
                "BasePlayerEventResolveFailed")
    }

    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int, bundle: Bundle?): Boolean {
        when (what) {
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ->
                BangumiDetailFirstFrameMonitor.markStep(40)
        }
        // The step is recorded before delegating, and the parent's return value is passed through
        // unchanged.
        return super.onInfo(mp, what, extra, bundle)
    }

    override fun onEvent(event: String?, vararg args: Any) {
        event ?: return
        when (event) {
            "BasePlayerEventResolveBegin" ->
                BangumiDetailFirstFrameMonitor.markStep(30)
            "BasePlayerEventResolveSuccess" ->
                BangumiDetailFirstFrameMonitor.markStep(31)
            "BasePlayerEventResolveFailed" ->
                BangumiDetailFirstFrameMonitor.markStep(32)
            "DemandPlayerEventFirstStartAfterPrepared" ->
                BangumiDetailFirstFrameMonitor.markStep(50)
        }
    }
}
