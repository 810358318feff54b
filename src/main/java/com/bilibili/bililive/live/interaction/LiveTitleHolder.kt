/*
 * Keeps one shared registry of title records keyed by id, with a cache of bitmap drawables for
 * their images, and inserts those images into spannable text. addTitles stores records and starts
 * a background pass on a cached thread pool. That pass loads every image whose drawable is missing
 * or recycled, either by decoding a file the image loader already holds or by fetching a decoded
 * image through the pipeline and scaling it to the title's size. loadingFlags marks ids in flight
 * so overlapping passes skip them. The append methods add a span only when both the record and a
 * live drawable exist, and a miss schedules another pass, so the image shows on a later call.
 */
package com.bilibili.bililive.live.interaction

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import app.player.ErrorLogger2
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.TaskExecutors2
import app.player.TextFormatUtils
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.VerticalCenterImageSpan
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest
import tv.danmaku.android.log.BLog
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class LiveTitleHolder private constructor() {
    /**
     * The non-null assertion throws when no application is available at the first access to
     * getInstance.
     */
    private val context = BiliContext.application()!!
    private val executor: Executor = Executors.newCachedThreadPool()
    /**
     * Plain HashMap written by addTitles and read by the append methods; the background pass only
     * reads a copy of it.
     */
    private val titleMap = HashMap<String, NorraRiaTitle>()
    private val drawableCache = ConcurrentHashMap<String, BitmapDrawable>()
    /**
     * An id maps to true while its load is running, and every completion path sets it back to
     * false so a later pass can retry.
     */
    private val loadingFlags = ConcurrentHashMap<String, Boolean>()
    private val displayMetrics = context.resources.displayMetrics

    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first accesses share one
         * instance.
         */
        val getInstance: LiveTitleHolder by lazy { LiveTitleHolder() }
    }

    fun addTitles(titleList: List<NorraRiaTitle>) {
        if (titleList.isNotEmpty()) {
            // A repeated id replaces the earlier record.
            titleList.forEach { item -> titleMap[item.mId] = item }
            refreshDrawables()
        }
    }

    private fun refreshDrawables() {
        if (titleMap.size > 0) {
            // The copy is taken on the calling thread so the background loop never iterates a map
            // that a later addTitles is changing.
            val snapshot = HashMap(titleMap)
            executor.execute {
                snapshot.entries.forEach {
                    val key = it.key
                    val value = it.value
                    val cache = drawableCache[key]
                    if (cache == null || cache.bitmap == null || cache.bitmap.isRecycled) {
                        // only a stale cached drawable is dropped before reloading
                        if (cache != null) {
                            drawableCache.remove(value.mId)
                        }
                        loadTitleImage(value)
                    }
                }
            }
        }
    }

    private fun loadTitleImage(title: NorraRiaTitle?) {
        // put returns the previous flag, so only a caller that finds it absent or false starts a
        // load, and setting it to true in the same call blocks duplicates.
        if (title != null && loadingFlags.put(title.mId, true) != true) {
            var imgUrl = TextFormatUtils.getThumbUrl(title.mTitleImg)
            var file = ImageLoader.getInstance().getFileForUrl(imgUrl)
            if (file != null && file.exists()) {
                // The local file is decoded at full size with no scaling to mImgWidth or
                // mImgHeight.
                var bitmapDrawable: BitmapDrawable = BitmapDrawable(context.resources, BitmapFactory.decodeFile(file.path))
                drawableCache[title.mId] = bitmapDrawable
                loadingFlags[title.mId] = false
            } else {
                val request = ImageRequest.fromUri(imgUrl)
                // Callbacks run on TaskExecutors2.defaultExecutor, not on the thread pool that
                // started the load.
                val dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                dataSource.subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        val result = dataSource.getResult()
                        if (result != null) {
                            try {
                                val drawable = ImageLoader.getDrawable(context, result.get())
                                if (drawable is BitmapDrawable) {
                                    val bitmap = drawable.bitmap
                                    if (bitmap != null && !bitmap.isRecycled) {
                                        try {
                                            // createScaledBitmap throws IllegalArgumentException
                                            // for a width or height of zero or less; that is only
                                            // logged, so nothing is cached and the next lookup
                                            // retries.
                                            @Suppress("IfThenToElvis")
                                            val result =
                                                    Bitmap.createScaledBitmap(bitmap, title.mImgWidth, title.mImgHeight, true)
                                            drawableCache[title.mId] = BitmapDrawable(context.resources, result)
                                        } catch (e: IllegalArgumentException) {
                                            BLog.d("LiveTitleHolder", "create scale bitmap fail")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                ErrorLogger2.report(e)
                            } finally {
                                // Closing in finally releases the pipeline's reference even when
                                // drawing or scaling throws.
                                result.close()
                                loadingFlags[title.mId] = false
                            }
                        } else {
                            loadingFlags[title.mId] = false
                        }
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        // A failed fetch clears the flag only, so a later miss in
                        // getCachedDrawable starts a retry.
                        loadingFlags[title.mId] = false
                    }

                }, TaskExecutors2.defaultExecutor())
            }
        }
    }

    private fun getCachedDrawable(titleId: String): BitmapDrawable? {
        var result: BitmapDrawable? = null
        BLog.d("LiveTitleHolder", "user title id = $titleId")
        val drawable = drawableCache[titleId]
        // A missing or recycled entry is removed so the refresh pass treats it as absent.
        if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled)
            result = drawable
        else
            drawableCache.remove(titleId)
        if (null == result)
            // A single miss reloads every title lacking a drawable, not only this id.
            refreshDrawables()
        return result
    }

    fun appendTitle(builder: SpannableStringBuilder, titleId: String) {
        // The icon height comes from the configured text line height.
        appendTitleSpan(builder, titleId, getConfig().textLineHeight)
    }

    @Suppress("FunctionName")
    private fun appendTitleSpan(builder: SpannableStringBuilder, titleId: String, iconHeight: Int) {
        val title = titleMap[titleId]
        val drawable = getCachedDrawable(titleId)
        if (title != null && drawable != null) {
            val start = builder.length
            // Placeholder text that the span draws over.
            builder.append("/img")

            // The width-to-height ratio keeps the aspect: a 60x20 image at height 40 gives a ratio
            // of 3 and bounds of 120x40.
            val wr = drawable.intrinsicWidth * 1.0f / drawable.intrinsicHeight
            var height = iconHeight
            // A configured height of 0 falls back to the image's own height.
            if (height == 0) {
                height = drawable.intrinsicHeight
            }
            drawable.setBounds(0, 0, (wr * height).toInt(), height)
            // The exclusive flags keep text appended later outside the image span.
            builder.setSpan(VerticalCenterImageSpan(drawable, 0f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Same as appendTitleSpan, except the height is always read from config directly.
     */
    @Suppress("unused", "FunctionName")
    fun appendTitleSpanScaled(builder: SpannableStringBuilder, titleId: String) {
        val title = titleMap[titleId]
        val drawable = getCachedDrawable(titleId)
        if (title != null && drawable != null) {
            val start = builder.length
            builder.append("/img")

            val wr = drawable.intrinsicWidth * 1.0f / drawable.intrinsicHeight
            val height = getConfig().textLineHeight
            drawable.setBounds(0, 0, (wr * height).toInt(), height)
            builder.setSpan(VerticalCenterImageSpan(drawable, 0f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

}
