/*
 * Adjusts resume handling when the music service flag is set. The flag is cleared, then a posted
 * task restores portrait orientation and portrait mode if the player is in vertical thumb screen
 * mode. The superclass resume runs right after, without waiting for the posted task.
 */
package com.bilibili.multitypeplayer.player.video.adapters

import android.content.pm.ActivityInfo
import app.player.MusicServiceManager
import app.player.PlayerContext2
import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter

class MTSwitchScreenPlayerAdapter(playerController: PlayerContext2) : DemandSwitchScreenPlayerAdapter(playerController) {
    override fun onActivityResume() {
        // 标记置位时先清除，竖屏小窗模式下恢复竖屏方向
        if (MusicServiceManager.isRunning()) {
            MusicServiceManager.setRunning(false)
            post {
                if (isInVerticalThumbScreenMode()) {
                    if (activity != null) {
                        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    switchToPortraitMode()
                }
            }
        }
        super.onActivityResume()
    }
}
