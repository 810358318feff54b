package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import app.player.DensityUtil
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.LiveDanmakuController

class VerticalPlayerNormalLayout : LiveDanmakuController() {


    override fun refreshDanmaku() {
        super.refreshDanmaku()

        playerController?.let {

            playerController?.setControlsVisible(true)

            // After every danmaku refresh, controls are forced visible with 56dp of bottom
            // padding. context!! throws if the fragment is detached.
            val indicatorDimen = DensityUtil.dp2px(context!!, 56f).toInt()
            playerController?.setPadding(0, 0, 0, indicatorDimen)
        }

    }
}
