package com.bilibili.norraria.videoliveplayer.ui.live.helper

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.danmaku.android.log.BLog

/**
 * The view may be null; every use is a safe call, so with null a completed parse is only logged.
 * onError() logs, onCacheExist() does nothing.
 */
class SvgaParseCallback(private val view: SVGAImageView?) : SVGAParser.ParseCallback {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        BLog.d("LivePkBattleLayout", "parse svga complete videoItem = $videoItem")
        view?.stopAnimation(true)
        view?.setImageDrawable(null)
        val drawable = SVGADrawable(videoItem)
        view?.setImageDrawable(drawable)
    }

    override fun onCacheExist() {

    }

    override fun onError() {
        BLog.d("LivePkBattleLayout", "parse svga error")
    }
}
