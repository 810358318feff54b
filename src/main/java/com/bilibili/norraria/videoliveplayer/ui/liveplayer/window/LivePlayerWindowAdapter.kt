/*
 * Sets up the presenter for the small floating live player window: prepare fills components with
 * the window's workers, createAdapter supplies the small-window layout, and createFeatureSet
 * provides no media controller. On release, the base presenter is torn down first and the
 * component hub after it.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import app.player.MediaControllerProvider
import app.R
import app.player.LivePlayerDelegate as RoomPresenter
import com.bilibili.norraria.blps.playerwrapper.adapter.LayoutViewProvider
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerDecodeErrorWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlaybackFallbackWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerControllerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerHeadsetWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerSetupWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerWatchTimeWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.AspectRatioWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.IjkMultiIoWorker

class LivePlayerWindowAdapter(playerDelegate: PlayerHost.PlayerHostInfo) : RoomPresenter(playerDelegate) {

    /**
     * Workers are appended in the order listed, so OverlayTouchWorker is registered first and
     * IjkMultiIoWorker last; PlayerWatchTimeWorker receives the argument 1 as given.
     */
    override fun prepare() {
        components.add(OverlayTouchWorker())
        components.add(LivePlayerWorker())
        components.add(PlayerSetupWorker())

        components.add(PlayerControllerWorker())
        components.add(MobileNetworkPlayWindow())
        components.add(SleepModeWorker())
        components.add(PlayerWindowRoomEventWorker())
        components.add(PlayerWindowResumeWorker())
        components.add(LiveWindowReporter())
        components.add(LivePlayerDecodeErrorWorker())
        components.add(PlaybackFallbackWorker())
        components.add(PlayerHeadsetWorker())
        components.add(AspectRatioWorker())
        components.add(PlayerWatchTimeWorker(1))
        components.add(IjkMultiIoWorker())
    }

    override fun createAdapter(): ViewProvider? {
        // Inflates the small-window player layout with this presenter's context.
        return LayoutViewProvider(getContext(), R.layout.bili_live_layout_xplayer_live_small_window_player_view)
    }

    override fun createFeatureSet(): MediaControllerProvider? {
        // Returning null gives this window no media controller provider.
        return null
    }


    override fun release() {
        super.release()
        // The component hub is released only after super.release has run.
        getComponentHub().release()
    }
}
