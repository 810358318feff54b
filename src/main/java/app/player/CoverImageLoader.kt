/*
 * Picks a source for a cover image and loads it into a TMCoverImageView. Urls ending in ".gif" go
 * through an animated load whose listener makes playback loop, and all other urls use a plain
 * load. Below KITKAT_WATCH the title is tried before the uri and never autoplays. From that
 * version on, the uri is tried first with autoplay, and the title is the fallback without
 * autoplay. When both are blank, null is handed to ImageLoader.
 */
package app.player

import com.facebook.fresco.animation.drawable.AnimatedDrawable2

import com.facebook.imagepipeline.image.CloseableImage

import android.graphics.drawable.Animatable
import android.os.Build
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.facebook.drawee.controller.BaseControllerListener

object CoverImageLoader {

    @JvmStatic
    fun setCoverImage(coverView: TMCoverImageView, uri: String?, title: String?) {
        // The order of the candidates and the autoplay flag differ by OS version, so the same
        // inputs can load different sources on different devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if (!title.isNullOrBlank()) {
                loadByExtension(coverView, title, false)
            } else if (!uri.isNullOrBlank()) {
                loadByExtension(coverView, uri, false)
            } else {
                ImageLoader.getInstance().loadImage(null, coverView)
            }
        } else {
            if (!uri.isNullOrBlank()) {
                loadByExtension(coverView, uri, true)
            } else if (!title.isNullOrBlank()) {
                loadByExtension(coverView, title, false)
            } else {
                ImageLoader.getInstance().loadImage(null, coverView)
            }
        }
    }

    private fun loadImage(imageView: TMCoverImageView, url: String, autoPlay: Boolean) {
        // The options carry only the autoplay flag; everything else stays at the ImageOptions
        // defaults.
        val imageOptions = ImageOptions().apply { this.isAutoPlay = autoPlay }

        imageView.loader
            .setOptions(imageOptions)
            .setUrl(url)
            .setListener(LoopingAnimationListener()).load()
    }

    private fun loadStaticImage(imageView: TMCoverImageView, url: String) {
        imageView.loader.setUrl(url).load()
    }

    private class LoopingAnimationListener : BaseControllerListener<CloseableImage>() {
        override fun onFinalImageSet(id: String?, imageInfo: CloseableImage?, animatable: Animatable?) {
            // Only AnimatedDrawable2 results that have a backend get wrapped. Static images and a
            // null backend are left as they are.
            if (animatable is AnimatedDrawable2) {
                val backend = animatable.getAnimationBackend()
                if (backend != null) {
                    // A loop count of Int.MAX_VALUE keeps the animation repeating for as long as
                    // it is shown.
                    val looping = LoopedAnimationBackend(backend, Int.MAX_VALUE)
                    animatable.setAnimationBackend(looping)
                }
            }
        }
    }

    private fun loadByExtension(imageView: TMCoverImageView, url: String, autoPlay: Boolean) {
        // The comparison is case-sensitive, so ".GIF" goes down the static path.
        if (getFileExtension(url) == ".gif") {
            loadImage(imageView, url, autoPlay)
        } else {
            loadStaticImage(imageView, url)
        }
    }

    private fun getFileExtension(fileUrl: String): String {
        // Uses the last dot anywhere in the string. "a/b.gif" gives ".gif", a string with no dot
        // gives "", and "b.gif?x=1" gives ".gif?x=1", which is not treated as a gif.
        val index = fileUrl.lastIndexOf('.')
        return when (index) {
            -1 -> ""
            else -> fileUrl.substring(index, fileUrl.length)
        }
    }
}
