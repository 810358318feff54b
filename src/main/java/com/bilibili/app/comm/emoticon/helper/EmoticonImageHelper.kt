/*
 * Builds square WebP thumbnail URLs for emoticons and loads them into a Drawee view. A dp size is
 * turned into pixels and passed to the URL processor. The resulting URL is then requested through
 * the small-image cache, and the view's current controller is handed to the new controller builder
 * so it can be reused.
 */
package com.bilibili.app.comm.emoticon.helper

import android.content.Context
import android.net.Uri
import app.player.ImageUrlProcessor
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.interfaces.DraweeController
import app.player.UrlBuilder
import app.player.ImageRequestBuilder2
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

object EmoticonImageHelper {
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 30dp at density 2.75 gives 82.5
     * + 0.5 = 83.0, so 83px.
     */
    fun dipToPixels(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
    
    fun getThumbUrl(context: Context, url: String, type: Int): String {
        // Type 1 gets a 30dp square and every other type gets 50dp. Width and height are always
        // equal.
        val size = if (type == 1) 30 else 50
        val w = dipToPixels(context, size.toFloat())
        val h = dipToPixels(context, size.toFloat())
        return ImageUrlProcessor.getInstance()
            .buildUrl(UrlBuilder.UrlParams.createWebp(url, w, h, true))
    }
    
    fun loadThumb(url: String, image: GenericDraweeView, type: Int) {
        val context = image.context
        val thumb = getThumbUrl(context, url, type)
        // The SMALL cache choice keeps these thumbnails apart from the default image cache.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumb))
            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
            .build()
        // Passing the view's old controller lets the builder reuse it when the view is bound
        // again.
        val controller = (ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(image.getController()) as PipelineDraweeControllerBuilder)
            .setImageRequest(request).build() as DraweeController
        
        image.setController(controller)
    }
}
