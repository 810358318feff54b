/*
 * Holds gift configurations keyed by gift id and warms image caches for them. loadGiftConfig
 * stores the configs, and loadAll then submits one background task that walks every config and
 * calls each per-kind loader. Each icon loader either decodes a file that the image loader already
 * has on disk, or fetches the image through the image pipeline and scales it in a callback, then
 * stores a BitmapDrawable in its own map. The gif and webp loaders only fetch, to warm the
 * pipeline, and record the outcome. Each image kind has its own Boolean map keyed by gift id,
 * which its loader checks before starting. setExecutor has to be called first, because loadAll
 * does nothing while no executor is set.
 */
package com.bilibili.norraria.live.interaction

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.player.BoundedExecutor
import app.player.DensityUtils3
import app.player.ErrorReporter2
import app.player.GuardConstants
import app.player.HandlerFactory
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.BitmapUtil
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4
import com.bilibili.commons.StringUtils
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest

/**
 * Caches gift configs, keeps decoded icon bitmaps per gift id and prefetches gift animation images.
 */
class LivePropsCacheHelper private constructor() {
    /**
     * Runs the loadAll pass. It stays null until setExecutor is called, and loadAll submits
     * nothing once it is shut down.
     */
    private var executor: java.util.concurrent.ExecutorService? = null
    /**
     * Application context, read once when the singleton is built; the !! throws if BiliContext has
     * no application at that moment. It is used for Resources when wrapping bitmaps and for
     * ImageLoader.getDrawable.
     */
    private val context: Context = BiliContext.application()!!
    private val roomGifts = java.util.concurrent.ConcurrentHashMap<Long, com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift.RoomGift>()
    /**
     * Maps gift id to config and feeds every loadAll pass and the URL getters. loadGiftConfig
     * assigns a new map rather than clearing this one, so a loop that is already running keeps
     * iterating the map it read when it started.
     */
    private var giftConfigs = java.util.concurrent.ConcurrentHashMap<Long, NorraRiaGiftConfig>()
    /**
     * Decoded basic icons. Each non-empty loadGiftConfig replaces this with an empty map. Entries
     * with a null or recycled bitmap are removed and reloaded by loadAll and getBasicIcon.
     */
    private var basicIcons = java.util.concurrent.ConcurrentHashMap<Long, android.graphics.drawable.BitmapDrawable>()
    /**
     * True while a basic-icon load for that id is in progress, and false once the load has
     * finished. loadBasicIcon returns early while it is true.
     */
    private var basicIconFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    /**
     * Dynamic icons, decoded to a square size. Unlike basicIcons, this map and its flags survive a
     * new loadGiftConfig, so entries for gifts that are no longer configured remain.
     */
    private val dynamicIcons = java.util.concurrent.ConcurrentHashMap<Long, android.graphics.drawable.BitmapDrawable>()
    private val dynamicIconFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    /**
     * For gif and webp the flag records the prefetch outcome: true after success, false after
     * failure, absent if never tried. loadGiftConfig resets gifFlags but not webpFlags.
     */
    private var gifFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    private val webpFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    /**
     * Bullet head and tail icons, scaled to a height of GuardConstants.offsetSize with the width
     * kept in proportion. Each map has a matching in-progress flag map.
     */
    private val bulletHeadIcons = java.util.concurrent.ConcurrentHashMap<Long, android.graphics.drawable.BitmapDrawable>()
    private val bulletHeadFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    private val bulletTailIcons = java.util.concurrent.ConcurrentHashMap<Long, android.graphics.drawable.BitmapDrawable>()
    private val bulletTailFlags = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()

    /**
     * Combo resources keyed by comboResourcesId. loadGiftConfig adds or overwrites entries and
     * never clears this map. getComboResource looks entries up with the id the caller passes.
     */
    private val comboResources = java.util.concurrent.ConcurrentHashMap<Long, NorraRiaGiftConfigV4.NorraRiaComboResource>()

    /**
     * Must be called before loadGiftConfig or getBasicIcon can trigger any loading. A later call
     * replaces the executor that future passes use.
     */
    fun setExecutor(executorService: java.util.concurrent.ExecutorService) {
        executor = executorService
    }

    /**
     * Installs a new config list and starts loading its images. A non-empty configList resets
     * giftConfigs, basicIcons, basicIconFlags and gifFlags to fresh maps sized to the list, then
     * fills giftConfigs; when two configs share an mId, the later one wins. An empty configList
     * leaves the old configs and caches untouched and starts no pass. Combo resources are merged
     * whether or not configList is empty.
     */
    fun loadGiftConfig(giftConfig: NorraRiaGiftConfigV4) {
        val configList = giftConfig.configList
        val comboResourcesList = giftConfig.comboResourcesList
        if (configList.isNotEmpty()) {
            val size = configList.size

            // Because the basic-icon state is fresh, every gift has its basic icon loaded again on
            // the pass below, even if it was cached before.
            giftConfigs = java.util.concurrent.ConcurrentHashMap(size)
            basicIcons = java.util.concurrent.ConcurrentHashMap(size)
            basicIconFlags = java.util.concurrent.ConcurrentHashMap(size)
            gifFlags = java.util.concurrent.ConcurrentHashMap(size)

            for (config in configList) {
                val l = config.mId
                giftConfigs[l] = config
            }

            // Runs only after giftConfigs is filled, since the background task iterates that map.
            loadAll()
        }

        if (comboResourcesList.isNotEmpty()) {
            for (resource in comboResourcesList) {
                val l = resource.comboResourcesId
                comboResources[l] = resource
            }
        }

    }

    /**
     * Submits one task that walks all entries in giftConfigs. If a gift's cached basic icon still
     * has a live bitmap, loadBasicIcon is skipped. Otherwise the stale entry is removed and
     * loadBasicIcon runs. Every other loader runs in both branches and relies on its own flag map
     * to skip work. An empty giftConfigs submits nothing. A null executor passes the condition,
     * but executor?.execute then does nothing.
     */
    private fun loadAll() {
        if (giftConfigs.size != 0 && (executor == null || !executor!!.isShutdown)) {
            executor?.execute {
                for ((_, value) in giftConfigs) {
                    val drawable = basicIcons[value.mId]
                    // A cached drawable counts as usable only if its bitmap is non-null and not
                    // recycled.
                    if (drawable != null && (drawable.bitmap != null && !drawable.bitmap.isRecycled)) {
                        loadDynamicIcon(value)
                        loadBulletHead(value)
                        loadBulletTail(value)
                        loadGif(value)
                        loadWebp(value)
                    } else {
                        basicIcons.remove(value.mId)
                        loadBasicIcon(value)
                        loadDynamicIcon(value)
                        loadBulletHead(value)
                        loadBulletTail(value)
                        loadGif(value)
                        loadWebp(value)
                    }
                }
            }
        }
    }

    /**
     * Loads the basic icon for one gift. It returns at once if this id is already marked in
     * progress or mImgBasic is empty. If the image loader has a file for the URL, it decodes that
     * file on the calling thread, sampled toward GuardConstants.iconWidth by iconHeight. Otherwise
     * it asks the pipeline for a decoded image and scales it to exactly that size in the callback.
     * The paths below set the flag back to false.
     */
    private fun loadBasicIcon(config: NorraRiaGiftConfig) {
        if (basicIconFlags.containsKey(config.mId) && basicIconFlags[config.mId] == true || StringUtils.isEmpty(config.mImgBasic)) {
            return
        }
        // Marked before any I/O, so a second pass that reaches this id meanwhile returns at the
        // check above.
        basicIconFlags[config.mId] = true
        val file = ImageLoader.getInstance().getFileForUrl(config.mImgBasic)
        if (file != null && file.exists()) {
            val bitmap: Bitmap?
            try {
                // On a RuntimeException the error is reported and the flag is cleared, so a later
                // pass can retry this id.
                bitmap = BitmapUtil.decodeSampledBitmap(file.path, GuardConstants.iconWidth, GuardConstants.iconHeight)
            } catch (e: RuntimeException) {
                ErrorReporter2.report(e)
                basicIconFlags[config.mId] = false
                return
            }

            val drawable = android.graphics.drawable.BitmapDrawable(context.resources, bitmap)
            basicIcons[config.mId] = drawable
            basicIconFlags[config.mId] = false
        } else {
            val request = ImageRequest.fromUri(config.mImgBasic)
            // The subscriber's callbacks run on a BoundedExecutor built from
            // HandlerFactory.getHandler(3), not on the executor that started the load.
            ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            val result = dataSource.result
                            if (result != null) {
                                try {
                                    // The image is scaled to exactly iconWidth by iconHeight, so
                                    // its aspect ratio is not kept. Scaling happens inside the
                                    // try, before finally closes the pipeline reference, and the
                                    // scaled bitmap is what gets cached.
                                    val drawable = ImageLoader.getDrawable(context, result.get())
                                    if (drawable is android.graphics.drawable.BitmapDrawable) {
                                        val bitmap = drawable.bitmap
                                        if (bitmap != null && !bitmap.isRecycled) {
                                            val scaled = Bitmap.createScaledBitmap(bitmap, GuardConstants.iconWidth, GuardConstants.iconHeight, true)
                                            basicIcons[config.mId] = android.graphics.drawable.BitmapDrawable(context.resources, scaled)
                                        }
                                    }
                                } catch (e: Exception) {
                                    ErrorReporter2.report(e)
                                } finally {
                                    // Closing in finally releases the pipeline reference even if
                                    // getDrawable or scaling throws. The flag reset is here so
                                    // that it follows both success and error.
                                    result.close()
                                    basicIconFlags[config.mId] = false
                                }
                            }
                        }

                        // A failed fetch clears the flag, so the next loadAll or a getBasicIcon
                        // miss requests the image again.
                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            basicIconFlags[config.mId] = false
                            dataSource.close()
                        }
                    }, BoundedExecutor(HandlerFactory.getHandler(3)))

        }
    }

    /**
     * Same flow as loadBasicIcon, but for mImgDynamic, and the results go to dynamicIcons. The
     * target size is what DensityUtils3.dpToPx returns for 36f, truncated to Int and used for both
     * sides, so the icon is square.
     */
    private fun loadDynamicIcon(config: NorraRiaGiftConfig) {
        if (dynamicIconFlags.containsKey(config.mId) && dynamicIconFlags[config.mId] == true || StringUtils.isEmpty(config.mImgDynamic)) {
            return
        }
        dynamicIconFlags[config.mId] = true
        val file = ImageLoader.getInstance().getFileForUrl(config.mImgDynamic)
        if (file != null && file.exists()) {
            val bitmap: Bitmap?
            try {
                // dpToPx is called separately for width and height with the same input, so the two
                // values match.
                bitmap = BitmapUtil.decodeSampledBitmap(file.path, DensityUtils3.dpToPx(BiliContext.application(), 36f).toInt(), DensityUtils3.dpToPx(BiliContext.application(), 36f).toInt())
            } catch (e: RuntimeException) {
                ErrorReporter2.report(e)
                dynamicIconFlags[config.mId] = false
                return
            }

            val drawable = android.graphics.drawable.BitmapDrawable(context.resources, bitmap)
            dynamicIcons[config.mId] = drawable
            dynamicIconFlags[config.mId] = false
        } else {
            val imageRequest = ImageRequest.fromUri(config.mImgDynamic)
            ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(imageRequest, null)
                    .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            val result = dataSource.result
                            if (result != null) {
                                try {
                                    val drawable = ImageLoader.getDrawable(context, result.get())
                                    if (drawable is android.graphics.drawable.BitmapDrawable) {
                                        val bitmap = drawable.bitmap
                                        if (bitmap != null && !bitmap.isRecycled) {
                                            val scaled = Bitmap.createScaledBitmap(drawable.bitmap, DensityUtils3.dpToPx(BiliContext.application(), 36f).toInt(), DensityUtils3.dpToPx(BiliContext.application(), 36f).toInt(), true)
                                            dynamicIcons[config.mId] = android.graphics.drawable.BitmapDrawable(context.resources, scaled)
                                        }
                                    }
                                } catch (e: Exception) {
                                    ErrorReporter2.report(e)
                                } finally {
                                    result.close()
                                    dynamicIconFlags[config.mId] = false
                                }
                            }
                        }

                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            dynamicIconFlags[config.mId] = false
                            dataSource.close()
                        }
                    }, BoundedExecutor(HandlerFactory.getHandler(3)))
        }
    }

    /**
     * Loads the bullet head image at full resolution, then scales it to a height of
     * GuardConstants.offsetSize with the aspect ratio kept: new width = width * offsetSize /
     * height, truncated to Int. For example, a 120 by 40 bitmap with an offsetSize of 20 gives 120
     * * 20 / 40 = 60, so the result is 60 by 20. Here decodeFile reads the image without sampling,
     * and OutOfMemoryError is caught alongside RuntimeException.
     */
    private fun loadBulletHead(config: NorraRiaGiftConfig) {
        if (bulletHeadFlags.containsKey(config.mId) && bulletHeadFlags[config.mId] == true || StringUtils.isEmpty(config.mBulletHead)) {
            return
        }
        bulletHeadFlags[config.mId] = true
        val file = ImageLoader.getInstance().getFileForUrl(config.mBulletHead)
        if (file != null && file.exists()) {
            val bitmap: Bitmap?
            try {
                bitmap = BitmapFactory.decodeFile(file.path)
            } catch (e: RuntimeException) {
                ErrorReporter2.report(e)
                bulletHeadFlags[config.mId] = false
                return
            } catch (e: OutOfMemoryError) {
                ErrorReporter2.report(e)
                bulletHeadFlags[config.mId] = false
                return
            }

            if (bitmap != null) {
                // Guards the division below against a zero height and the scaling against a zero
                // size. Such bitmaps are not cached.
                if (bitmap.height == 0 || bitmap.width == 0) {
                    return
                }
                // The multiplication is done in Int before conversion to Float, so the quotient
                // keeps its fraction until toInt truncates it.
                val width = (bitmap.width * GuardConstants.offsetSize).toFloat() / bitmap.height
                val drawable = android.graphics.drawable.BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bitmap, width.toInt(), GuardConstants.offsetSize, true))
                drawable.setAntiAlias(true)
                bulletHeadIcons[config.mId] = drawable
                bulletHeadFlags[config.mId] = false
            }
        } else {
            val request = ImageRequest.fromUri(config.mBulletHead)
            ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            val result = dataSource.result
                            if (result != null) {
                                try {
                                    val drawable = ImageLoader.getDrawable(context, result.get())
                                    if (drawable is android.graphics.drawable.BitmapDrawable) {
                                        val bitmap = drawable.bitmap
                                        if (bitmap != null && !bitmap.isRecycled) {
                                            val width = (bitmap.width * GuardConstants.offsetSize).toFloat() / bitmap.height
                                            val newDrawable = android.graphics.drawable.BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bitmap, width.toInt(), GuardConstants.offsetSize, true))
                                            newDrawable.setAntiAlias(true)
                                            bulletHeadIcons[config.mId] = newDrawable
                                        }
                                    }
                                } catch (e: Exception) {
                                    ErrorReporter2.report(e)
                                } finally {
                                    result.close()
                                    bulletHeadFlags[config.mId] = false
                                }

                            }
                        }

                        // On failure only the flag is cleared and no icon is stored, so a later
                        // pass can request the image again.
                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            bulletHeadFlags[config.mId] = false
                        }
                    }, BoundedExecutor(HandlerFactory.getHandler(3)))
        }
    }

    /**
     * Mirror of loadBulletHead for mBulletTail. It writes bulletTailIcons and bulletTailFlags and
     * uses the same height-based scaling.
     */
    private fun loadBulletTail(config: NorraRiaGiftConfig) {
        if (bulletTailFlags.containsKey(config.mId) && bulletTailFlags[config.mId] == true || StringUtils.isEmpty(config.mBulletTail)) {
            return
        }
        bulletTailFlags[config.mId] = true
        val file = ImageLoader.getInstance().getFileForUrl(config.mBulletTail)
        if (file != null && file.exists()) {
            val bitmap: Bitmap?
            try {
                bitmap = BitmapFactory.decodeFile(file.path)
            } catch (e: RuntimeException) {
                ErrorReporter2.report(e)
                bulletTailFlags[config.mId] = false
                return
            } catch (e: OutOfMemoryError) {
                ErrorReporter2.report(e)
                bulletTailFlags[config.mId] = false
                return
            }

            if (bitmap != null) {
                if (bitmap.height == 0 || bitmap.width == 0) {
                    return
                }
                val width = (bitmap.width * GuardConstants.offsetSize).toFloat() / bitmap.height
                val drawable = android.graphics.drawable.BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bitmap, width.toInt(), GuardConstants.offsetSize, true))
                drawable.setAntiAlias(true)
                bulletTailIcons[config.mId] = drawable
                bulletTailFlags[config.mId] = false
            }
        } else {
            val request = ImageRequest.fromUri(config.mBulletTail)
            ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            val result = dataSource.result

                            if (result != null) {
                                try {
                                    val drawable = ImageLoader.getDrawable(context, result.get())
                                    if (drawable is android.graphics.drawable.BitmapDrawable) {
                                        val bitmap = drawable.bitmap
                                        if (bitmap != null && !bitmap.isRecycled) {
                                            val width = (bitmap.width * GuardConstants.offsetSize).toFloat() / bitmap.height
                                            val newDrawable = android.graphics.drawable.BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bitmap, width.toInt(), GuardConstants.offsetSize, true))
                                            newDrawable.setAntiAlias(true)
                                            bulletTailIcons[config.mId] = newDrawable
                                        }
                                    }
                                } catch (e: Exception) {
                                    ErrorReporter2.report(e)
                                } finally {
                                    result.close()
                                    bulletTailFlags[config.mId] = false
                                }

                            }
                        }

                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                            bulletTailFlags[config.mId] = false
                        }
                    }, BoundedExecutor(HandlerFactory.getHandler(3)))

        }
    }

    /**
     * Prefetches mGif through the image pipeline; this class keeps no image from the fetch. The
     * flag becomes true only after a successful result, and from then on the gift is skipped.
     * After a failure the flag is false, so the next pass tries again. No in-progress mark is set
     * before the fetch starts.
     */
    private fun loadGif(config: NorraRiaGiftConfig) {
        if (gifFlags.containsKey(config.mId) && gifFlags[config.mId] == true) {
            return
        }
        val request = ImageRequest.fromUri(config.mGif)
        ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        gifFlags[config.mId] = true
                        // Closing the data source releases the result here; the decoded image is
                        // not held by this class.
                        dataSource.close()
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        gifFlags[config.mId] = false
                        dataSource.close()
                    }
                }, BoundedExecutor(HandlerFactory.getHandler(3)))
    }

    /**
     * Same prefetch pattern as loadGif, but for mWebp and recorded in webpFlags. It also returns
     * early when mWebp is empty.
     */
    private fun loadWebp(config: NorraRiaGiftConfig) {
        if (webpFlags.containsKey(config.mId) && webpFlags[config.mId] == true || StringUtils.isEmpty(config.mWebp)) {
            return
        }
        val request = ImageRequest.fromUri(config.mWebp)
        ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
                .subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        webpFlags[config.mId] = true
                        dataSource.close()
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        webpFlags[config.mId] = false
                        dataSource.close()
                    }
                }, BoundedExecutor(HandlerFactory.getHandler(3)))
    }

    /**
     * Returns the cached basic icon only if its bitmap is present and not recycled. On a miss it
     * drops the entry, schedules a full loadAll pass over every config and returns null. The
     * caller sees the icon only on a later call, after the load has finished.
     */
    fun getBasicIcon(giftId: Long): android.graphics.drawable.BitmapDrawable? {
        val drawable = basicIcons[giftId]
        if (drawable == null || drawable.bitmap == null || drawable.bitmap.isRecycled) {
            basicIcons.remove(giftId)
            loadAll()
            return null
        }
        return drawable
    }

    /**
     * Returns null when giftConfigs has no config for the id.
     */
    fun getGifUrl(giftId: Long): String? {
        val config = giftConfigs[giftId]
        if (config != null) {
            return config.mGif
        }
        return null
    }

    /**
     * Same lookup as getGifUrl, but returns mWebp.
     */
    fun getWebpUrl(giftId: Long): String? {
        val config = giftConfigs[giftId]
        return config?.mWebp
    }

    fun getGiftConfig(giftId: Long): NorraRiaGiftConfig? {
        return giftConfigs[giftId]
    }

    fun getComboResource(giftId: Long): NorraRiaGiftConfigV4.NorraRiaComboResource? {
        return comboResources[giftId]
    }

    /**
     * Unlike getGifUrl and getWebpUrl, an unknown id gives an empty string instead of null. A
     * known id returns mImgBasic as stored.
     */
    fun getBasicImageUrl(giftId: Long): String? {
        val config = giftConfigs[giftId]
        return if (config == null) "" else config.mImgBasic
    }

    companion object {

        /**
         * Created on first access through Kotlin's default synchronized lazy. The context field is
         * also read from BiliContext at that moment.
         */
        val instance: LivePropsCacheHelper by lazy { LivePropsCacheHelper() }
    }
}
