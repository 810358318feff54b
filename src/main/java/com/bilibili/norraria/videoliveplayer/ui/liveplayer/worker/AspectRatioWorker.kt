package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import com.bilibili.norraria.playercore.videoview.AspectRatio
import com.bilibili.norraria.playercore.videoview.IVideoView

/**
 * AspectRatio worker for standardize videoView layout in host live.
 * On video size change, set to ratio adjust content and fit to the player root view size.
 */
class AspectRatioWorker: BasePlayerWorker(),
    IVideoView.VideoSizeListener {

    override fun start() {
        liveController?.setDisplayOptions(this)
    }

    override fun stop() {
        // Cleared so that no size callbacks arrive after stop.
        liveController?.setDisplayOptions(null)
    }

    override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, videoSarNum: Int, videoSarDen: Int) {
        // The video dimensions are not used; the display is fitted to the root view.
        val phoneW = playerView?.inflateRootView(null)?.width ?: 0
        val phoneH = playerView?.inflateRootView(null)?.height ?: 0
        // The size is 0 when the root view is missing or not yet laid out. In that case nothing is
        // applied, so the display is never sized to zero.
        if (phoneW != 0 && phoneH != 0) {
            liveController?.setAspectRatio(AspectRatio.RATIO_ADJUST_CONTENT)
            liveController?.setSurfaceSize(phoneW, phoneH)
            liveController?.setVideoLayout(phoneW, phoneH, true)
        }
    }

}
