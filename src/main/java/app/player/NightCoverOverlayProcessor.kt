/*
 * Fresco postprocessor that, in night mode, darkens a bitmap in place by painting a translucent
 * color over it. The cache key carries the day or night mode read at lookup time, so results made
 * in one mode are not served from cache in the other; in day mode process leaves the bitmap
 * unchanged.
 */
package app.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.support.v4.content.ContextCompat
import com.bilibili.base.BiliContext
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.request.BasePostprocessor

class NightCoverOverlayProcessor : BasePostprocessor() {

    private var cacheKey: CacheKey? = null

    private var cacheKeyNightMode = false

    override fun getName(): String {
        return "LiveNightCoverProcessor"
    }

    override fun process(bitmap: Bitmap?) {
        drawNightOverlay(bitmap)
    }

    /**
     * Built from a fixed string and the current night mode, and rebuilt when the mode changes.
     */
    override fun getPostprocessorCacheKey(): CacheKey? {
        val nightMode = ThemeManager.isNightMode()
        // Rebuilt only when the mode differs from the one the stored key was made with, e.g. after
        // switching to night it becomes the ":night" key.
        if (cacheKey == null || cacheKeyNightMode != nightMode) {
            cacheKey = SimpleCacheKey("LiveNightCoverProcessor" + if (nightMode) ":night" else ":day")
            cacheKeyNightMode = nightMode
        }
        return cacheKey
    }

    private fun drawNightOverlay(originalBitmap: Bitmap?) {
        if (originalBitmap == null || originalBitmap.isRecycled || !ThemeManager.isNightMode()) return
        val context = BiliContext.application() ?: return
        val canvas = Canvas(originalBitmap)
        val width = originalBitmap.width.toFloat()
        val height = originalBitmap.height.toFloat()
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = ContextCompat.getColor(context, R.color.black_alpha30)
        // SRC_ATOP paints only where the bitmap already has alpha, so transparent areas stay
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        canvas.drawRect(0f, 0f, width, height, paint)
        paint.xfermode = null
    }
}
