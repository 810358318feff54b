/*
 * Live room player fragment that supplies a LivePlayerPresenter and turns a non-zero screen mode
 * into a portrait request.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.app.Activity
import app.player.AbsLivePlayerFragment
import app.player.AdapterContextHolder
import app.player.LivePlayerDelegate as RoomPresenter

/**
 * 正在直播的间播放器
 */
class LivePlayerFragment : AbsLivePlayerFragment() {
    override fun getPresenter(): RoomPresenter {
        // Builds a new presenter on every call; the activity must be attached, or the !! throws.
        return LivePlayerPresenter(AdapterContextHolder((this.activity as Activity?)!!))
    }


    override fun setPlayerScreenMode(screenMode: Int) {
        // Any non-zero mode posts the portrait request; mode 0 changes nothing.
        if (screenMode != 0) {
            getDelegate()?.postEvent("BasePlayerEventRequestPortraitPlaying")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
