package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import app.player.DensityUtil
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.LiveDanmakuController

class VerticalPlayerNormalLayout : LiveDanmakuController() {


    override fun refreshDanmaku() {
        super.refreshDanmaku()

        liveController?.let {

            liveController?.showDanmaku()

            // After every danmaku refresh, the danmaku layer is shown with 56dp of bottom
            // padding. context!! throws if the fragment is detached.
            val indicatorDimen = DensityUtil.dp2px(context!!, 56f).toInt()
            liveController?.setDanmakuMargins(0, 0, 0, indicatorDimen)
        }

    }
}
