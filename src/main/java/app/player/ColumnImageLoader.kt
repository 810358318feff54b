/*
 * Loads a column image URL into an ImageView and picks the pipeline by the view's type. A
 * SimpleDraweeView gets a new Drawee controller built from an image request with a producer
 * listener attached. Any other ImageView goes through ImageLoader with a loading listener. Both
 * listeners take their SentinelClient from SentinelManager, and a null URL is reported to that
 * same client instead of being loaded.
 */
package app.player

import android.net.Uri
import android.widget.ImageView
import com.bilibili.column.helper.SentinelManager
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.opd.app.sentinel.SentinelClient
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

object ColumnImageLoader {

    fun loadImage(url: String?, imageview: ImageView) {
        // A null URL is reported with an empty url and code -1, and the view is left as it was.
        if (url == null) {
            ImageLoadReporter.reportImageLoadError(SentinelManager.getInstance().sentinel, "", -1, "url is null")
            return
        }

        if (imageview is SimpleDraweeView) {
            val request = buildImageRequest(url).build()
            // Passing the view's current controller as the old one lets the Drawee builder reuse
            // it for this view.
            var controller: DraweeController = ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(request).setOldController(imageview.controller).build() as DraweeController
            imageview.controller = controller
            return
        } else {

            ImageLoader.getInstance().loadImageWithListener(url, imageview, createSentinelFactory() as ImageLoadingListener)
            return
        }
    }

    fun buildImageRequest(url: String): ImageRequestBuilder {
        // The request listener here and the loading listener below both return the SentinelManager
        // client from their getSentinel.
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setRequestListener(RequestSentinelProvider())
    }

    fun createSentinelFactory(): ImageLoadListenerBase = ImageSentinelProvider()


    class ImageSentinelProvider: ImageLoadListenerBase() {

        override fun getSentinel(): SentinelClient {
            return SentinelManager.getInstance().sentinel
        }

    }

    class RequestSentinelProvider : ProducerListenerBase() {

        override fun getSentinel(): SentinelClient {
            return SentinelManager.getInstance().sentinel
        }
    }
}
