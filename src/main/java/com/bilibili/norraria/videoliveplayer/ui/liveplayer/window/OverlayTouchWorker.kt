/*
 * Forwards each touch event to the player view's inflated root view without consuming it, and
 * locks the live controller once the view is created.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker

class OverlayTouchWorker : BasePlayerWorker() {
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        playerView?.inflateRootView(null)?.dispatchTouchEvent(event)
        return false
    }

    override fun start() {
        // start registers this worker for the player core's lifecycle and view callbacks.
        playerCore?.addLifecycleCallbacks(this)
        playerCore?.registerViewListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        liveController?.setLocked(true)
    }

    override fun stop() {
    }

}
