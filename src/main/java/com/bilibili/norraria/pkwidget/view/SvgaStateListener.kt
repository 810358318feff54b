package com.bilibili.norraria.pkwidget.view

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.c
import tv.danmaku.android.log.BLog

/**
 * Only b() acts: it sets the played view to GONE, and every other callback is ignored.
 */
class SvgaStateListener(private val view: SVGAImageView?): c {
    override fun a() {

    }
    override fun b() {
        BLog.d("LivePkBattleLayout", "onFinished")
        view?.visibility = View.GONE
    }
    override fun c() {

    }
    override fun a(frame: Int, percentage: Double) {

    }
    override fun d() {

    }
}
