package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import android.os.Bundle
import android.view.View
import app.player.LivePlayerDelegate
import app.player.MediaControllerProvider
import app.player.ResourceIds
import com.bilibili.norraria.blps.playerwrapper.adapter.LayoutViewProvider
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.IjkMultiIoWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LivePlayerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.LiveGestureWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlaybackFallbackWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerControllerWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerHeadsetWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerReportWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerSetupWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.PlayerWatchTimeWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BackgroundPlayWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.SleepModeWorker
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.WaterMarkWorker

/**
 *竖屏
 */
class VerticalPlayerWorkerDelegate(playerDelegate: PlayerHost.PlayerHostInfo) : LivePlayerDelegate(playerDelegate) {
    /**
     * Returns no feature set.
     */
    override fun createFeatureSet(): MediaControllerProvider? {
        return null
    }

    /**
     * Workers are created anew on each call and appended in this order. Calling this again would
     * add a second set.
     */
    override fun prepare() {

        components.add(LivePlayerWorker())
        components.add(PlayerSetupWorker())
        components.add(PlayerControllerWorker())
        components.add(LiveGestureWorker())
        components.add(PlayerReportWorker())
        components.add(VerticalPlayerNormalLayout())
        components.add(WaterMarkWorker())
        components.add(VerticalAudioOnlyController())

        components.add(VerticalPlayerStateWorker())

        components.add(SleepModeWorker())

        components.add(BackgroundPlayWorker())
        components.add(PlaybackFallbackWorker())
        components.add(PlayerHeadsetWorker())
        components.add(PlayerVerticalPKResizeWorker())

        components.add(PlayerWatchTimeWorker(0))

        components.add(IjkMultiIoWorker())
    }

    override fun createAdapter(): ViewProvider? {
        // Created lazily on first call and reused afterwards.
        if (getAdapter() == null) {
            setAdapter(LayoutViewProvider(getContext(), ResourceIds.Layout.xplayer_live_room_vertical_player_view))
        }
        return getAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The session is reported before the base class handles view creation.
        reportSessionTracker()
        super.onViewCreated(view, savedInstanceState)
    }
}
