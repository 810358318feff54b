/*
 * Plays the like animation on an article detail page, choosing between a bundled default SVGA and
 * larger files taken from a downloaded mod resource. showLikeAnimation picks the path by like
 * count. findAnimationFile and loadAnimationConfig read the file and its direction setting from
 * the "pink"/"video_detail_like_animation" mod, and the parse callbacks start playback on the
 * chosen view. The single playing flag is shared by every path: it is set before parsing and
 * cleared only in a callback's onError or onFinished, so calls made while an animation is parsing
 * or playing are ignored. preloadResource requests that mod ahead of time so later lookups can
 * find it.
 */
package com.bilibili.column.ui.detail

import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.bilibili.column.base.ColumnApplication
import com.bilibili.commons.io.IoUtils
import com.bilibili.lib.mod.ModIndex
import com.bilibili.lib.mod.ModRatio
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import com.bilibili.magicasakura.widgets.TintImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.player.FileTextReader
import app.player.ModUpdateInfo
import java.io.File
import java.io.FileInputStream

object DetailLikeAnimator {
    /**
     * Null when the application is not available; every parse goes through ?. so no parse is
     * started then.
     */
    private var svgaParser = ColumnApplication.instance.application?.let { SVGAParser(it) }
    /**
     * Set true only in showDefaultLike and playLikeFile, and reset only from the parse and
     * playback callbacks.
     */
    private var playing = false

    @JvmStatic
    fun showLikeAnimation(viewDefault: SVGAImageView, viewUp: SVGAImageView, viewDown: SVGAImageView, fakeLike: TintImageView, count: Int) {
        // Counts up to 99 always get the default animation. Counts from 100 to 999 look for call_1
        // and counts of 1000 or more look for call_2, falling back to the default when the mod
        // file is missing. Example: count 500 picks column_detail_like_animation_call_1.svga, and
        // if the config maps that name to 0 it plays on viewDown.
        if (count <= 99) {
            showDefaultLike(viewDefault, fakeLike)
        } else {
            findAnimationFile(count)?.let { file ->
                val config = loadAnimationConfig()
                // Without a config, or with a config value of 1, the upward animation is played
                val confit = if (config != null) {
                    // A config that lacks the file's name gives 0 from getIntValue, so that file
                    // plays on viewDown.
                    config.getIntValue(file.name) == 1
                } else {
                    true
                }
                if (confit) {
                    playLikeFile(viewUp, file)
                } else {
                    playLikeFile(viewDown, file)
                }
            } ?: run { showDefaultLike(viewDefault, fakeLike) }
        }
    }

    private fun showDefaultLike(view: SVGAImageView, fakeLike: TintImageView) {
        if (!playing) {
            playing = true
            // The static icon stays hidden while the animation covers it. It comes back only when
            // the default animation fails to parse (onError) or finishes playing (onFinished).
            fakeLike.visibility = View.INVISIBLE
            // Parses the bundled asset by name; LikeDefaultCallback restores the icon and clears
            // playing.
            svgaParser?.parse("column_detail_like_default.svga", LikeDefaultCallback(view, fakeLike))
        }
    }

    /**
     * A null file is ignored without touching playing.
     */
    private fun playLikeFile(view: SVGAImageView, file: File?) {
        if (file != null) {
            if (!playing) {
                playing = true
                // This stream is closed by LikeFileCallback in both its onError and
                // onComplete(videoItem) callbacks, never here.
                val stream = FileInputStream(file)
                svgaParser?.parse(stream, file.name, LikeFileCallback(stream, view))
            }
        }
    }

    /**
     * Returns null when the mod is not available or lacks the chosen file, which makes
     * showLikeAnimation fall back to the default animation.
     */
    private fun findAnimationFile(count: Int): File? {
        val name = if (count <= 999) {
            "column_detail_like_animation_call_1.svga"
        } else {
            "column_detail_like_animation_call_2.svga"
        }
        ModResourceClient.getInstance().getResource(ColumnApplication.instance.application, "pink", "video_detail_like_animation").let { resource ->
            if (resource.isAvailable) {
                resource.findFile(name)?.let {
                    if (it.exists()) {
                        return it
                    }
                }
            }
        }
        return null
    }

    private fun loadAnimationConfig(): JSONObject? {
        // Reads from the same mod as findAnimationFile. Returns null when the mod, the file or its
        // text is missing or empty, which the caller treats as play upward.
        ModResourceClient.getInstance().getResource(ColumnApplication.instance.application, "pink", "video_detail_like_animation").let { resource ->
            if (resource.isAvailable) {
                resource.findFile("column_detail_like_animation_config.json")?.let {
                    if (it.exists()) {
                        val json = FileTextReader.readTextIfExists(it)
                        return if (!TextUtils.isEmpty(json)) {
                            JSONObject.parseObject(json)
                        } else {
                            null
                        }
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun preloadResource() {
        // Requests the same mod that findAnimationFile and loadAnimationConfig read.
        // NoOpModListener ignores every outcome, so nothing here learns whether the download
        // succeeded.
        val info = ModUpdateInfo.Builder("pink", "video_detail_like_animation")
                .setImmediate(true)
                .build()
        ModResourceClient.getInstance().requestUpdate(ColumnApplication.instance.application, info, NoOpModListener)
    }

    /**
     * Handles the parse result for a mod file. It closes the stream on both outcomes, and on
     * success shows the given view and starts playback, hiding the view again when playback
     * finishes.
     */
    private class LikeFileCallback(private val stream: FileInputStream, private val view: SVGAImageView) : SVGAParser.ParseCompletion {
        override fun onCacheExist() {
        }

        override fun onError() {
            IoUtils.closeQuietly(stream)
            // Clearing the flag lets the next like try again after a failed parse.
            playing = false
        }

        override fun onComplete(videoItem: SVGAVideoEntity) {
            IoUtils.closeQuietly(stream)
            view.clearAnimation()
            val drawable = SVGADrawable(videoItem)
            view.setImageDrawable(drawable)
            view.visibility = View.VISIBLE
            view.startAnimation()
            view.setCallback(object : SVGACallback {
                override fun onPause() {
                }

                override fun onFinished() {
                    // The static like icon is not restored here because this path never hid it.
                    playing = false
                    view.visibility = View.GONE
                }

                override fun onRepeat() {
                }

                override fun onStep(i: Int, d: Double) {
                }

                override fun onStart() {
                }
            })
        }
    }

    /**
     * Handles the bundled default animation; unlike LikeFileCallback it must also show the static
     * icon again.
     */
    private class LikeDefaultCallback(private val view: SVGAImageView, private val fakeLike: TintImageView) : SVGAParser.ParseCompletion {
        override fun onCacheExist() {
        }

        override fun onError() {
            playing = false
            fakeLike.visibility = View.VISIBLE
        }

        override fun onComplete(videoItem: SVGAVideoEntity) {
            view.clearAnimation()
            val drawable = SVGADrawable(videoItem)
            view.setImageDrawable(drawable)
            view.visibility = View.VISIBLE
            view.startAnimation()
            view.setCallback(object : SVGACallback {
                override fun onPause() {
                }

                override fun onFinished() {
                    playing = false
                    view.visibility = View.GONE
                    fakeLike.visibility = View.VISIBLE
                }

                override fun onRepeat() {
                }

                override fun onStep(i: Int, d: Double) {
                }

                override fun onStart() {
                }
            })
        }
    }

    /**
     * Listener for preloadResource whose callbacks do nothing and which declines retries by
     * returning false from shouldRetry.
     */
    private object NoOpModListener : ModResourceClient.ModResourceUpdateListener {
        override fun onResourceReady(resource: ModResource) {}
        override fun onFail(task: ModUpdateInfo?, info: ModIndex?) {}
        override fun onStatus(key: String, name: String) {}
        override fun onProgress(key: String, name: String) {}
        override fun onStart(task: ModUpdateInfo?) {}
        override fun onResult(task: ModUpdateInfo?, info: ModRatio?) {}
        override fun shouldRetry(): Boolean = false
        override fun onFinish(task: ModUpdateInfo?) {}
    }
}
