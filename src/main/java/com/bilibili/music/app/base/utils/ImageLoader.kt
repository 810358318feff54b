/*
 * Loads a URL into an ImageView. It uses Fresco's controller path for a SimpleDraweeView and the
 * shared image loader for any other view. Load outcomes go to the sentinel client, which is
 * fetched from MusicContext on each use.
 */
package com.bilibili.music.app.base.utils

import android.net.Uri
import android.widget.ImageView
import app.player.ImageLoadListenerBase
import app.player.ImageLoadReporter
import app.player.ImageRequestBuilder2
import app.player.ProducerListenerBase
import com.bilibili.music.app.context.MusicContext
import com.bilibili.opd.app.sentinel.SentinelClient
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

object ImageLoader {
    fun load(url: String?, imageview: ImageView) {
        // A null URL is reported as a load error with an empty URL and code -1, and the view is
        // left as it was.
        if (url == null) {
            val sentinel = MusicContext.ensureTracker().createRouter().sentinel
            ImageLoadReporter.reportImageLoadError(sentinel, "", -1, "url is null")
            return
        }
        if (imageview is SimpleDraweeView) {
            val request = buildRequest(url).build()
            val controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageview.getController())
                .build()
            imageview.setController(controller)
        } else {
            com.bilibili.lib.image.ImageLoader.getInstance().loadImageWithListener(url, imageview, ImageSentinelProvider())
        }
    }

    fun loadResource(resId: Int, imageview: ImageView) {
        com.bilibili.lib.image.ImageLoader.getInstance().setPlaceholder(resId, imageview)
    }

    class ImageSentinelProvider : ImageLoadListenerBase() {

        override fun getSentinel(): SentinelClient {
            return MusicContext.ensureTracker().createRouter().sentinel
        }

    }


    /**
     * Returns an unbuilt builder so callers can add options before building; the attached listener
     * reports to the sentinel.
     */
    fun buildRequest(url: String): ImageRequestBuilder {

        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setRequestListener(ImageSentinelSupplier())
    }


    class ImageSentinelSupplier : ProducerListenerBase() {

        override fun getSentinel(): SentinelClient {
            return MusicContext.ensureTracker().createRouter().sentinel
        }

    }
}
