package com.bilibili.norraria.pkwidget.view

import android.view.View
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import tv.danmaku.android.log.BLog

/**
 * Only onFinished() acts: it sets the played view to GONE, and every other callback is ignored.
 */
class SvgaStateListener(private val view: SVGAImageView?): SVGACallback {
    override fun onPause() {

    }
    override fun onFinished() {
        BLog.d("LivePkBattleLayout", "onFinished")
        view?.visibility = View.GONE
    }
    override fun onRepeat() {

    }
    override fun onStep(frame: Int, percentage: Double) {

    }
    override fun onStart() {

    }
}
