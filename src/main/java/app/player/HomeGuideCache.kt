/*
 * Keeps an in-memory list of home guide beans and picks the first one that is ready to display. A
 * guide qualifies only when two things hold: its image is already in Fresco's main disk cache, and
 * its per-id last-show time in PreferenceStore is absent or older than its interval. Checking an
 * image that is not cached starts a background prefetch, so a guide skipped on one call can
 * qualify on a later one.
 */
package app.player

import com.facebook.imagepipeline.image.CloseableImage

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.mall.domain.home2.bean.HomeGuideBean

object HomeGuideCache {
    private var cachedGuides: List<HomeGuideBean>? = null

    fun setGuides(guides: List<HomeGuideBean>?) {
        cachedGuides = guides
    }

    fun getValidGuide(): HomeGuideBean? {
        // Returns null until setGuides has stored a list. List order decides priority.
        val guides = cachedGuides ?: return null
        val currentTime = System.currentTimeMillis()
        for (guide in guides) {
            if (hasValidImage(guide) && isDueForShow(guide, currentTime)) {
                return guide
            }
        }
        return null
    }

    private fun isDueForShow(homeGuideBean: HomeGuideBean?, currentTime: Long): Boolean {
        if (homeGuideBean == null) {
            return false
        } else {
            val key = "HomeGuideKey" + homeGuideBean.id
            val lastShowTime = PreferenceStore.getInstance().getLong(key, 0)
            // A stored 0 means no recorded show. Otherwise the gap must strictly exceed the
            // interval: with last show 1000 and interval 500, a current time of 1500 gives false
            // and 1501 gives true.
            if (lastShowTime == 0L || currentTime - lastShowTime > homeGuideBean.interval) {
                return true
            }
            return false
        }
    }

    private fun hasValidImage(guide: HomeGuideBean): Boolean {
        var url = guide.imageUrl
        if (url.isNullOrEmpty()) {
            return false
        }
        // URLs starting with "//" get "https:" put in front. Anything starting with "http",
        // including "https", is left as is.
        if (!url.startsWith("http")) {
            url = "https:$url"
        }
        val mFrescoImageLoader = Fresco.getImagePipelineFactory()
        val pipeline = mFrescoImageLoader.mainFileCache
        // The lookup key is the normalized URL string itself.
        val result = pipeline.hasKey(SimpleCacheKey(url))
        if (!result) {
            prefetchImage(url)
        }
        return result
    }

    private fun prefetchImage(url: String) {
        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
        val request = builder.build()
        val pipeline = Fresco.getImagePipeline()
        val result = pipeline.fetchDecodedImage(request, null)
        // The subscriber discards the result. The fetch only fills Fresco's caches so that a later
        // hasValidImage check can succeed.
        result.subscribe(ImagePrefetchSubscriber(), BoundedExecutor(HandlerFactory.createScheduler(3)))
    }

    private class ImagePrefetchSubscriber : BaseBitmapDataSubscriber() {
        override fun onNewResultImpl(bitmap: Bitmap?) = Unit

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) = Unit
    }
}
