/*
 * Holds small view helpers. One sets margins on a view's layout params, converting them to
 * MarginLayoutParams when needed. One fetches a decoded image through the Fresco pipeline and
 * reports a live bitmap or a failure to an ImageLoadingListener on the TaskExecutors2 executor. A
 * private Property exposes a view's height as an Int for property animation.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.net.Uri
import android.util.Property
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import com.facebook.imagepipeline.image.CloseableBitmap
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.TaskExecutors2
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ImageLoadingListener
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * If the view already has MarginLayoutParams, the margins are written into its own params object.
 * Otherwise a new object is returned that is not assigned to the view, so the caller must set it.
 */
fun setViewMargins(
    targetView: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
): MarginLayoutParams {
    var lp = targetView.layoutParams
    if (lp is MarginLayoutParams) {
    } else {
        // The copy keeps width and height but starts with zero margins.
        lp = MarginLayoutParams(lp)
    }
    lp.setMargins(left, top, right, bottom)
    return lp
}

// Decodes the image and hands the bitmap to the listener while the reference is still open.
fun loadImageBitmap(imageUri: String, listener: ImageLoadingListener) {
    // An empty string throws at once, before any request, so the listener is never called.
    if (imageUri.isEmpty()) {
        throw NullPointerException("imageUri is null")
    } else {
        val imageRequest =
            ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageUri)).build()
        val imagePipeline = ImageRequestBuilder2.getImagePipeline()
        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, BiliContext.getApplication())
        dataSource.subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>?>() {
            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>?>) {
                // Intermediate results are ignored; only a finished result is handled.
                if (dataSource.isFinished) {
                    val imageRef = dataSource.result
                    // use closes the reference when the block ends, so a listener that keeps the
                    // bitmap beyond onLoadCompleted needs its own reference to it.
                    imageRef?.use {
                        val imageResult = it.get()
                        if (imageResult is CloseableBitmap) {
                            val bmp = imageResult.underlyingBitmap
                            // A null or recycled bitmap, like a null result, triggers neither
                            // callback.
                            if (bmp != null && !bmp.isRecycled) {
                                listener.onLoadCompleted(null, null, bmp)
                            }
                        } else {
                            // Any result that is not a CloseableBitmap is reported as a failure.
                            listener.onLoadFailed(null, null, "image type is not support")
                        }
                    }
                }

            }

            // failureCause may be null, in which case the listener gets a null message.
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>?>) {
                val throwable = dataSource.failureCause
                listener.onLoadFailed(null, null, throwable?.message)
            }

        }, TaskExecutors2.getInstance())
    }
}

/**
 * get reads measuredHeight, which is 0 before the view is measured, so an animation that takes its
 * start value from get would start at 0.
 */
private val HEIGHT_PROPERTY = object : Property<View, Int>(Int::class.java, "view.height") {
    override fun get(same: View) = getHeight(same)

    override fun set(container: View, newHeight: Int) = setHeight(container, newHeight)

    // Reassigning the params, rather than only mutating height, makes the view request a new
    // layout so the height change is applied.
    private fun setHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    private fun getHeight(view: View) = view.measuredHeight
}
