/*
 * Fresco postprocessor that turns a decoded bitmap to grayscale in place by redrawing it onto
 * itself through a zero-saturation color matrix. Its cache key is a fixed string made on first
 * request and reused afterwards.
 */
package app.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.request.BasePostprocessor

class NightCoverGrayscaleProcessor : BasePostprocessor() {

    private var cacheKey: CacheKey? = null

    override fun getName(): String {
        return "LiveNightCoverProcessor"
    }

    override fun process(bitmap: Bitmap?) {
        toGrayscale(bitmap)
    }

    /**
     * Built once from a fixed string specific to this grayscale processor.
     */
    override fun getPostprocessorCacheKey(): CacheKey? {
        if (cacheKey == null) {
            cacheKey = SimpleCacheKey("LiveNightCoverGrayscaleProcessor")
        }
        return cacheKey
    }

    private fun toGrayscale(originalBitmap: Bitmap?) {
        // Null or recycled bitmaps are left untouched, since drawing a recycled bitmap throws.
        if (originalBitmap == null || originalBitmap.isRecycled) {
            return
        }
        val paint = Paint()
        val canvas = Canvas(originalBitmap)
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        // Source and target are the same bitmap, so the filtered pixels replace the originals.
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint)
    }
}
