/*
 * Loads cover images into StaticImageView through the Fresco image pipeline, requesting resized
 * WebP URLs built by ImageUrlProcessor. Both public loaders clear the view when the URL is null or
 * empty. loadThumbnail shows a bundled loading drawable instead of fetching ".gif" URLs. Each
 * request gets an ImagePostprocessor with the default border arguments, reuses the view's old
 * controller, and reports exceptions to ErrorReporter2 instead of throwing. Sizes are given in dp
 * and converted to pixels with the context's display density.
 */
package app.player

import android.content.Context
import android.net.Uri
import app.player.AppResources4.DrawableIds
import com.bilibili.base.AppHolder
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.imagepipeline.request.ImageRequestBuilder

object ThumbnailLoader {

    @JvmStatic
    fun loadImage(context: Context, imageView: StaticImageView, coverUrl: String?) {
        // A null or empty URL clears the image.
        if (coverUrl.isNullOrEmpty()) {
            imageView.setImageURI(null as Uri?)
        } else {
            // Square request of 100 dp per side; at density 2 that is 200 by 200 px.
            val requestPx = dpToPx(100.0f, context)
            loadUriImage(imageView, getThumbUrl(coverUrl!!, requestPx, requestPx))
        }
    }

    @JvmStatic
    fun loadThumbnail(context: Context?, imageView: StaticImageView, coverUrl: String?) {
        if (coverUrl.isNullOrEmpty()) {
            imageView.setImageURI(null as Uri?)
        } else if (coverUrl!!.endsWith(".gif")) {
            loadResourceImage(imageView)
        } else {
            // 160 by 100 dp; when context is null, dpToPx falls back to density 2, giving 320 by
            // 200 px.
            loadUriImage(imageView, getThumbUrl(coverUrl!!, dpToPx(160.0f, (context)), dpToPx(100.0f, (context))))
        }
    }

    @JvmStatic
    private fun loadResourceImage(view: StaticImageView, resId: Int = DrawableIds.img_holder_loading_style1, borderWidth: Int = 4, borderColor: Int = 40) {
        try {
            val request = ImageRequestBuilder.newBuilderWithResourceId(resId).setPostprocessor(ImagePostprocessor(borderWidth, borderColor)).build()
            // setOldController lets Fresco reuse the view's current controller while swapping in
            // the new request.
            val controller = ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(view.controller).setImageRequest(request).build()
            view.controller = controller
        } catch (e: Exception) {
            // If building fails, the view's controller is left as it was and the exception is only
            // reported.
            ErrorReporter2.report(e)
        }
    }

    @JvmStatic
    private fun loadUriImage(view: StaticImageView, uri: String, borderWidth: Int = 4, borderColor: Int = 40) {
        try {
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setPostprocessor(ImagePostprocessor(borderWidth, borderColor)).build()
            val controller = ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(view.controller).setImageRequest(request).build()
            view.controller = controller
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
    }

    private fun getThumbUrl(url: String, width: Int, height: Int): String {
        val params = UrlBuilder.UrlParams.createWebp(url, width, height, true)
        return thumbUriGetter.buildUrl(params)
    }

    /**
     * Fetched from ImageUrlProcessor on every access rather than stored here.
     */
    private val thumbUriGetter: UrlBuilder
        get() = ImageUrlProcessor.getInstance()

    @JvmStatic
    @JvmOverloads
    fun dpToPx(dp: Float, context: Context? = AppHolder.getApplication()): Int {
        // without a context, fall back to a density of 2
        val scale = context?.resources?.displayMetrics?.density ?: 2.0f
        return scaleToPx(dp, scale)
    }

    @JvmStatic
    fun scaleToPx(dp: Float, scale: Float): Int {
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 100 dp at
        // density 2.625 gives 262.5 + 0.5, which truncates to 263.
        return (dp * scale + 0.5f).toInt()
    }
}
