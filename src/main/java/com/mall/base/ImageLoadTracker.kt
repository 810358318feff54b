/*
 * Wraps an image loader's callbacks. Each event is first passed to an abstract hook that a
 * subclass implements. Failures are then reported to the sentinel client, with the time elapsed
 * since the last start. The start time lives in one field, so onLoadStarted must run before
 * onLoadFailed for the reported duration to mean anything.
 */
package com.mall.base

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.opd.app.sentinel.SentinelClient
import com.mall.base.context.MallContext

/**
 * Image loading listener that reports failed loads to the sentinel service.
 */
abstract class ImageLoadTracker : ImageLoadingListener {
    private val sentinelService: SentinelClient =
        MallContext.getInstance().createRouter().sentinel
    /**
     * Elapsed-realtime timestamp of the most recent load start; it stays zero until onLoadStarted
     * has run.
     */
    private var loadStartTime: Long = 0

    override fun onLoadStarted(imageUri: String?, view: View?) {
        onImageStart(imageUri, view)
        loadStartTime = SystemClock.elapsedRealtime()
    }

    override fun onLoadFailed(
        imageUri: String?,
        view: View?,
        failReason: String?
    ) {
        onImageError(imageUri, view, failReason)
        if (sentinelService.isEnabled) {
            val loadTime = SystemClock.elapsedRealtime() - loadStartTime
            sentinelService.newEvent("mallImageLoader", imageUri)
                .duration(loadTime)
                .putExtraString("result", "fail")
                .putExtraString("resultReason", "$failReason")
                .report()
        }
    }

    override fun onLoadCompleted(
        imageUri: String?,
        view: View?,
        loadedImage: Bitmap?
    ) {
        onImageSuccess(imageUri, view, loadedImage)
        if (!sentinelService.isEnabled) {
            return
        }
    }

    abstract fun onImageStart(imageUri: String?, view: View?)

    abstract fun onImageSuccess(
        imageUri: String?,
        view: View?,
        loadedImage: Bitmap?
    )

    abstract fun onImageError(
        imageUri: String?,
        view: View?,
        failReason: String?
    )

}
