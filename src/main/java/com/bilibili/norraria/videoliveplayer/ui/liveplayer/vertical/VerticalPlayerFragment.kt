/*
 * Hosts the portrait live player. The presenter is a VerticalPlayerWorkerDelegate built on an
 * AdapterContextHolder around the activity, cast to PlayerHostInfo. Screen mode changes are
 * ignored here.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import app.player.AbsLivePlayerFragment
import app.player.AdapterContextHolder
import app.player.LivePlayerDelegate
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost

/**
 * 竖屏播放器Fragment
 */
class VerticalPlayerFragment : AbsLivePlayerFragment() {


    override fun getPresenter(): LivePlayerDelegate =
        VerticalPlayerWorkerDelegate(AdapterContextHolder(activity) as PlayerHost.PlayerHostInfo)

    override fun setPlayerScreenMode(screenMode: Int) {
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
