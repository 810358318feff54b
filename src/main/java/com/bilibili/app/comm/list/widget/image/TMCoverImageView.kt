/*
 * Displays a cover image from a URL in a Fresco drawee view. Callers set the URL, ImageOptions and
 * listener through the Loader2 chain, and nothing is requested until load(). Layout attributes can
 * preset the thumbnail size fields. updateImage turns the stored values into a resized URL through
 * ImageUrlProcessor. It uses GIF parameters or WebP parameters depending on the URL's extension,
 * applies the options to the hierarchy, and then either builds an animated controller for GIFs or
 * calls setImageURI.
 */
package com.bilibili.app.comm.list.widget.image

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import app.player.ImageUrlProcessor
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.backends.pipeline.Fresco
import app.player.TagsResources.BaseTagViewStyleable
import app.player.UrlBuilder
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.ThumbnailSizes
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import tv.danmaku.android.log.BLog

class TMCoverImageView : SimpleDraweeView {
    /**
     * This state is shared by Loader2 and updateImage. Each load overwrites mThumbWidth and
     * mThumbHeight with the computed thumbnail size, so a later load starts from those values.
     */
    private val params = GifImageViewParams()
    private var listener: ControllerListener<CloseableImage>? = null
    val loader = Loader2()

    /**
     * A GIF counts as fitting only if both thumbnail dimensions are at most 500.
     */
    private val gifMaxSize = Point(500, 500)
    private var controller: DraweeController? = null

    constructor(context: Context?) : super(context)

    /**
     * Both constructors that take attrs assert context and attrs are non-null, so a null throws
     * NullPointerException.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, hierarchy: com.facebook.drawee.generic.GenericDraweeHierarchy?) : super(context, hierarchy)

    data class GifImageViewParams(
            var mThumbWidth: Float = 0.0f,
            var mThumbHeight: Float = 0.0f,
            var mThumbRatio: Int = 0,

            var mMaxThumbWidth: Float = 0.0f,
            var mMaxThumbHeight: Float = 0.0f,

            private var mLooperTime: Long = Int.MAX_VALUE.toLong(),

            var mImageViewUrl: String? = null, // 用户传递进来的原始封面图
            var mDisPlayOptions: ImageOptions? = null,

            var isGifUrl: Boolean = false
    )

    /**
     * Each setter returns the loader for chaining, and its values stay in params across loads
     * until set again.
     */
    inner class Loader2 {
        fun setUrl(url: String): Loader2 {
            params.mImageViewUrl = url
            return this
        }

        fun setOptions(options: ImageOptions): Loader2 {
            params.mDisPlayOptions = options
            return this
        }

        // The listener is only attached on the GIF path; static images are loaded without it.
        fun <T : ControllerListener<CloseableImage>> setListener(listener: T): Loader2 {
            this@TMCoverImageView.listener = listener
            return this
        }

        fun load() {
            updateImage()
        }
    }

    fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, BaseTagViewStyleable.StaticImageView)

        // Only attributes present in XML are visited, so absent ones keep their current values.
        val indexCount = a.length()
        (0 until indexCount).forEach {
            // maxThumbWidth and maxThumbHeight each set their own params field
            when (val attr = a.getIndex(it)) {
                BaseTagViewStyleable.StaticImageView_thumbWidth -> params.mThumbWidth = a.getDimension(attr, params.mThumbWidth)
                BaseTagViewStyleable.StaticImageView_thumbHeight -> params.mThumbHeight = a.getDimension(attr, params.mThumbHeight)
                BaseTagViewStyleable.StaticImageView_thumbRatio -> params.mThumbRatio = a.getInteger(attr, params.mThumbRatio)
                BaseTagViewStyleable.StaticImageView_maxThumbWidth -> params.mMaxThumbWidth = a.getDimension(attr, params.mMaxThumbWidth)
                BaseTagViewStyleable.StaticImageView_maxThumbHeight -> params.mMaxThumbHeight = a.getDimension(attr, params.mMaxThumbHeight)
            }
        }
        a.recycle()
    }

    private fun updateImage() {
        // A null or blank URL logs and returns, leaving the current image untouched.
        val url = if (params.mImageViewUrl.isNullOrBlank()) {
            BLog.i("gif url is null or blank")
            return
        } else
            params.mImageViewUrl

        val finalUrl: String? = run {
            if (url == null)
                return@run ""
            val preThumbSize = ThumbnailSizes.getThumbnailSize(params.mThumbWidth, params.mThumbHeight, params.mThumbRatio)
            params.apply {
                mThumbWidth = preThumbSize.x.toFloat()
                mThumbHeight = preThumbSize.y.toFloat()
            }

            // The comparison is case-sensitive and takes everything after the last dot. So "a.GIF"
            // and "a.gif?x=1" both take the WebP path.
            if (getFileExtension(url) == ".gif") {
                params.isGifUrl = true
                // For example, a 600x300 thumbnail gives fit = false.
                val fit = preThumbSize.x <= gifMaxSize.x && preThumbSize.y <= gifMaxSize.y
                ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWithQuality(url, params.mThumbWidth.toInt(), params.mThumbHeight.toInt(), fit, ".gif", StaticImageView.resolveThumbQuality(context)))
            } else {
                params.isGifUrl = false
                ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWebpWithQuality(url, params.mThumbWidth.toInt(), params.mThumbHeight.toInt(), true, StaticImageView.resolveThumbQuality(context)))
            }
        }

        // A blank built URL stops the load before the hierarchy is touched.
        if (finalUrl.isNullOrBlank()) return BLog.i("url is not blank or null")

        /*加载图片*/
        hierarchy?.also {
            // Only non-zero resource ids are applied. The failure image is passed as a drawable on
            // Lollipop and later, and as a resource id before that.
            params.mDisPlayOptions?.apply {
                if (placeholderRes != 0) it.setPlaceholderImage(placeholderRes)
                if (failureRes != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        it.setFailureImage(ContextCompat.getDrawable(context, failureRes))
                    else
                        it.setFailureImage(failureRes)
                }
                if (isNoFade) it.setFadeDuration(0)
                if (overlayRes != 0) it.setOverlayImage(ContextCompat.getDrawable(context, overlayRes))
            }
        }

        val uri = if (TextUtils.isEmpty(finalUrl)) null else Uri.parse(finalUrl)
        if (params.isGifUrl) {
            // Animations play automatically only when options are set and ask for it.
            val autoPlay = params.mDisPlayOptions?.isAutoPlay ?: false
            val oldController = if (controller == null) controller else getController()
            setController((Fresco.newDraweeControllerBuilder().setOldController(oldController) as PipelineDraweeControllerBuilder).setControllerListener(listener as ControllerListener<in ImageInfo>?).setUri(uri).setAutoPlayAnimations(autoPlay).build() as DraweeController)
        } else {
            setImageURI(uri)
        }
    }

    /**
     * For "a/b.png" this returns ".png", and for a URL without a dot it returns "".
     */
    private fun getFileExtension(url: String): String {
        val dotPos = url.lastIndexOf('.')
        return if (dotPos == -1) "" else url.substring(dotPos, url.length)
    }

}
