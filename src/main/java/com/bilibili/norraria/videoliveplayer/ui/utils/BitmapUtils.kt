/*
 * Turns an image URL into a Bitmap for a callback. It prefers a file the image loader already
 * holds and otherwise fetches the encoded bytes through the Fresco image pipeline and decodes them
 * itself. The cached-file branch decodes synchronously and calls action on the caller's thread.
 * The pipeline branch decodes on the executor passed to subscribe and hands the result to action
 * through MainThread2.runOnMainThreadOrPost.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.player.BoundedExecutor
import com.facebook.common.memory.PooledByteBufferInputStream
import app.player.ErrorReporter2
import app.player.HandlerFactory
import app.player.ImageRequestBuilder2
import com.bilibili.base.MainThread2
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest
import tv.danmaku.android.log.BLog

/**
 * Loads a bitmap from the local image cache file, or fetches it through the image pipeline.
 * The action receives null when no usable bitmap is available.
 */
fun loadBitmap(url: String, action: (Bitmap?) -> Unit) {
    // An empty url only logs and returns, so action is not called at all in this case.
    if (url.isEmpty()) {
        BLog.e("getBitmapFromUrl url isEmpty")
        return
    }
    val bitmapFile = ImageLoader.getInstance().getFileForUrl(url)
    // A null lookup and a file that is gone from disk both take the pipeline path.
    if (bitmapFile == null || !bitmapFile.exists()) {
        val imageRequest = ImageRequest.fromUri(url)
        val imagePipeline = ImageRequestBuilder2.getImagePipeline()
        // Asks for undecoded bytes rather than a decoded image, so BitmapFactory below produces a
        // plain Bitmap that this code owns.
        val dataSource = imagePipeline.fetchEncodedImage(imageRequest, null)
        dataSource.subscribe(object : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

            override fun onFailureImpl(dataSource1: DataSource<CloseableReference<PooledByteBuffer>>) {
                MainThread2.runOnMainThreadOrPost {
                    action.invoke(null)
                }
            }

            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                // A null result returns early without calling action.
                val result = dataSource.result ?: return
                try {
                    val bitmap = BitmapFactory.decodeStream(PooledByteBufferInputStream(result.get()))
                    // decodeStream returns null for bytes it cannot decode, and that is passed on
                    // to action as null.
                    if (bitmap == null || bitmap.isRecycled) {
                        MainThread2.runOnMainThreadOrPost {
                            action.invoke(null)
                        }
                    } else {
                        MainThread2.runOnMainThreadOrPost {
                            action.invoke(bitmap)
                        }
                    }
                } catch (e: Exception) {
                    // An exception while decoding is reported, but action is not invoked for it.
                    ErrorReporter2.report(e)
                } finally {
                    // Releases the pooled buffer on every path, including a failed decode; the
                    // decoded bitmap does not depend on the buffer, so closing here is fine.
                    result.close()
                }
            }
        }, BoundedExecutor(HandlerFactory.getHandler(3)))
    } else {
        // A decode error, including OutOfMemoryError, is logged and the function returns without
        // invoking action.
        val bitmap: Bitmap? = try {
            BitmapFactory.decodeFile(bitmapFile.path)
        } catch (e: RuntimeException) {
            BLog.e(e.localizedMessage)
            return
        } catch (e: OutOfMemoryError) {
            BLog.e(e.localizedMessage)
            return
        }
        // A bitmap with zero width or height counts as a failed decode.
        if (bitmap == null || bitmap.height == 0 || bitmap.width == 0) {
            action.invoke(null)
            return
        }
        action.invoke(bitmap)
    }
}
