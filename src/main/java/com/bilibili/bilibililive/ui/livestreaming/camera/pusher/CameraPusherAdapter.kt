/*
 * Gives camera presenters empty default callbacks for stream state, errors, mirroring, bitrate and
 * room closing, so a subclass overrides only the ones it needs; canSwitchCamera and isPushing
 * return false unless overridden.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.pusher

import com.bilibili.bilibililive.ui.livestreaming.camera.BaseCameraPresenter

abstract class CameraPusherAdapter : BaseCameraPresenter() {

    open fun onStreamStateChanged(start: Boolean) {

    }

    open fun onStreamError(errCode: Int) {

    }

    open fun onMirrorChanged(mirror: Boolean) {
    }

    open fun canSwitchCamera(front: Boolean): Boolean {
        return false
    }

    open fun isPushing(): Boolean {
        return false
    }

    open fun onBitrateChanged(bitrate: Int) {
    }

    open fun closeRoom() {
    }

}
