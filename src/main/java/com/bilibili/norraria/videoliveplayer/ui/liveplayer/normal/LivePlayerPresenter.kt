/*
 * Builds the normal live room player. prepare adds the fixed set of workers, createAdapter
 * inflates the normal player layout once and keeps it, and createFeatureSet wraps that layout's
 * controller_view in a ControllerSelectorImpl. Because ensurePlayerContext goes through
 * createAdapter, it reuses the stored adapter instead of inflating again.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.player.ControllerSelectorImpl
import app.player.MediaControllerProvider
import app.player.ResourceIds2
import app.player.LivePlayerDelegate as RoomPresenter
import com.bilibili.norraria.blps.playerwrapper.adapter.LayoutViewProvider
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.AspectRatioWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.IjkMultiIoWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerDecodeErrorWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LiveGestureWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlaybackFallbackWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerControllerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerHeadsetWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerOrientationWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerReportWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerSetupWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerWatchTimeWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.SleepModeWorker2
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.WaterMarkWorker

class LivePlayerPresenter(playerDelegate: PlayerHost.PlayerHostInfo) : RoomPresenter(playerDelegate) {
    override fun createFeatureSet(): MediaControllerProvider {
        // A new selector is built on every call.
        return ensurePlayerContext() as MediaControllerProvider
    }

    fun ensurePlayerContext(): ControllerSelectorImpl {
        val viewProvider = createAdapter()
        // The nullable cast lets a missing adapter or view reach the selector as a null group
        // instead of throwing.
        return ControllerSelectorImpl(viewProvider?.findView(ResourceIds2.Ids.controller_view) as ViewGroup?)
    }

    /**
     * components must be non-null before prepare runs, or the first !! throws. The workers,
     * including LiveDanmakuController, are appended in the order listed.
     */
    override fun prepare() {
        components!!.add(LivePlayerWorker())
        components!!.add(PlayerSetupWorker())
        components!!.add(PlayerControllerWorker())
        components!!.add(PlayerOrientationWorker())
        components!!.add(LiveGestureWorker())
        components!!.add(PlayerReportWorker())
        components!!.add(LiveQualityWorker())
        components!!.add(LiveDanmakuController())
        components!!.add(WaterMarkWorker())
        components!!.add(LiveRoomPlayerEventHandler())
        components!!.add(MediaControllerWorker())
        components!!.add(SleepModeWorker2())
        components!!.add(ControllerChangeWorker())
        components!!.add(LivePlayerDecodeErrorWorker())
        components!!.add(LandscapeFullscreenWorker())
        components!!.add(PlaybackFallbackWorker())
        components!!.add(PlayerHeadsetWorker())
        components!!.add(AspectRatioWorker())
        components!!.add(PlayerWatchTimeWorker(0))
        components!!.add(IjkMultiIoWorker())
    }


    override fun createAdapter(): ViewProvider? {
        // Lazy creation: only the first call builds a LayoutViewProvider, and later calls return
        // the stored one.
        if (getAdapter() == null) {
            setAdapter(LayoutViewProvider(
                getContext(),
                ResourceIds2.Layouts.xplayer_live_room_normal_player_view
            ))
        }

        return getAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The session report runs before super.onViewCreated.
        this.reportSessionTracker()
        super.onViewCreated(view, savedInstanceState)


    }
}
