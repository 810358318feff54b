/*
 * Holds the gift, combo, guard and title configs that the server sends, and turns their images
 * into BitmapDrawables kept in in-memory maps, one map per image kind. loadConfig and cacheTitles
 * replace the config maps, then hand preload Runnables to HandlerFactory; those Runnables ask
 * PreloadScheduler for every image URL the configs name. Each getter looks in memory first, then
 * decodes from the image loader's disk cache. If both fail it schedules another preload and
 * returns null, so a later call can succeed. The scheduled Runnables walk the same maps that the
 * getters read and write.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import app.player.BitmapUtil
import app.player.GuardResources
import app.player.HandlerFactory
import app.player.LiveLog
import app.player.TextFormatter
import com.bilibili.base.BiliContext
import com.bilibili.norraria.combo.ComboUtils
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4.NorraRiaComboResource
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4.GuardResource
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShimmerImageSpan
import app.player.ScreenUtils
import com.bilibili.norraria.videoliveplayer.utils.PreloadScheduler
import com.bilibili.lib.image.ImageLoader
import java.util.concurrent.ConcurrentHashMap
import tv.danmaku.android.log.BLog

/**
 * A singleton, so every caller in the process shares this state.
 */
object GiftPropsCache : LogTagProvider {

    /**
     * Keyed by mId. It is replaced only when a non-empty list arrives, and release does not clear
     * it.
     */
    private val giftConfigMap = ConcurrentHashMap<Long, NorraRiaGiftConfig>() // 礼物基础配置信息
    /**
     * Keyed by comboResourcesId. When two entries share an id, the later one in the list wins.
     */
    private val comboResourceMap =
        ConcurrentHashMap<Long, NorraRiaComboResource>() // combo 信息map
    /**
     * Keyed by guard level, so of two resources with the same level only the later one is kept.
     */
    private val guardResourceMap =
        ConcurrentHashMap<Long, GuardResource>() // guard 信息map

    private var roomGiftMap = ConcurrentHashMap<Long, BiliLiveRoomGift.RoomGift>()
    /**
     * A var because cacheGiftConfigs swaps in a fresh map for each new gift list, which drops
     * icons decoded for the previous configs.
     */
    private var giftIconCache = ConcurrentHashMap<Long, BitmapDrawable>()
    /**
     * Filled by getIconDynamic on a disk hit, keyed by gift id. Unlike giftIconCache, a new gift
     * list does not reset it.
     */
    private val giftIconDynamicCache = ConcurrentHashMap<Long, BitmapDrawable>()
    /**
     * Filled by getBulletHead and getBulletTail respectively, keyed by gift id.
     */
    private val bulletHeadCache =
        ConcurrentHashMap<Long, BitmapDrawable>()
    private val bulletTailCache = ConcurrentHashMap<Long, BitmapDrawable>()
    private val titleConfigMap = ConcurrentHashMap<String, NorraRiaTitle>()
    /**
     * A var for the same reason as giftIconCache: cacheTitles replaces it with a map sized to the
     * new title list.
     */
    private var titleDrawableCache = ConcurrentHashMap<String, BitmapDrawable>()

    override fun getLogTag(): String {
        return "LivePropsCacheHelperV3"
    }

    // 构建日志消息，失败时记录异常并返回 null
    private inline fun buildLogMessage(message: () -> String?): String? {
        return try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
    }

    /**
     * The message lambda runs only when level 3 is enabled, so building the string costs nothing
     * otherwise.
     */
    private inline fun logInfo(message: () -> String?) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message) ?: "")
        }
    }

    // 调试模式下输出 debug 日志，否则按级别输出 info 日志
    private inline fun logDebug(message: () -> String?) {
        val tag = getLogTag()
        if (LiveLog.isForceLog()) {
            BLog.d(tag, buildLogMessage(message) ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message) ?: "")
        }
    }

    /**
     * The lambda runs only when level 1 is enabled. The throwable is attached only when it is
     * non-null.
     */
    private inline fun logError(throwable: Throwable?, message: () -> String?) {
        val tag = getLogTag()
        if (LiveLog.isLevelEnabled(1)) {
            if (throwable == null) {
                BLog.e(tag, buildLogMessage(message) ?: "")
            } else {
                BLog.e(tag, buildLogMessage(message) ?: "", throwable)
            }
        }
    }

    /**
     * A null config is ignored. The three lists are handled one after another and independently,
     * so an empty combo or guard list does not stop the gift configs from being cached.
     */
    fun loadConfig(giftConfigV4: NorraRiaGiftConfigV4?) {
        giftConfigV4?.let {
            cacheGiftConfigs(it.configList)
            cacheComboResources(it.comboResourcesList)
            cacheGuardResources(it.guardResourcesList)
        }
    }

    /**
     * A null or empty list keeps the previous configs and icons. Null entries are skipped, and a
     * duplicate mId keeps the later config.
     */
    private fun cacheGiftConfigs(giftConfigList: List<NorraRiaGiftConfig>?) {
        logInfo { "init props  size = ${giftConfigList?.size ?: 0}" }
        if (giftConfigList == null || giftConfigList.isEmpty()) {
            return
        }
        giftConfigMap.clear()
        val mapInitialCapacity = giftConfigList.size
        for (giftConfig in giftConfigList) {
            if (giftConfig != null) {
                giftConfigMap[giftConfig.mId] = giftConfig
            }
        }

        // Only the basic icon cache is reset here. The dynamic icon and bullet caches keep their
        // entries.
        giftIconCache = ConcurrentHashMap(mapInitialCapacity)
        preloadPropResources()
    }

    /**
     * ComboUtils receives the list before the emptiness check, even when it is null. The local map
     * keeps its old entries in that case.
     */
    private fun cacheComboResources(combos: List<NorraRiaComboResource>?) {
        ComboUtils.getInstance().setComboResources(combos)
        if (combos != null && !combos.isEmpty()) {
            comboResourceMap.clear()
            for (combo in combos) {
                comboResourceMap[combo.comboResourcesId] = combo
            }
            preloadComboResources()
        } else {
            logInfo { "initCombos combos isEmpty" }
        }
    }

    /**
     * Unlike the combo path, ComboUtils is updated only when the list is non-empty.
     */
    private fun cacheGuardResources(guardResources: List<GuardResource>?) {
        if (guardResources == null || guardResources.isEmpty()) {
            logInfo { "guard resource isEmpty" }
            return
        }

        ComboUtils.getInstance().setGuardResources(guardResources)
        guardResourceMap.clear()

        for (guardResource in guardResources) {
            guardResourceMap[guardResource.level] = guardResource
        }
        preloadGuardResources()
    }

    /**
     * Same pattern as gift configs: a null or empty list changes nothing, and null entries are
     * skipped. The title drawable map is then replaced and a preload is scheduled.
     */
    fun cacheTitles(titleList: List<NorraRiaTitle>?) {
        if (titleList == null || titleList.isEmpty()) {
            return
        }
        titleConfigMap.clear()
        val initialCapacity = titleList.size
        for (title in titleList) {
            if (title != null) {
                titleConfigMap[title.mId] = title
            }
        }
        titleDrawableCache = ConcurrentHashMap(initialCapacity)
        preloadTitleResources()
    }

    /**
     * Does nothing while no titles are known. The same singleton Runnable is scheduled on every
     * call.
     */
    private fun preloadTitleResources() {
        if (titleConfigMap.size == 0) {
            return
        }
        HandlerFactory.schedule(3, TitleResourcePreloader)
    }

    /**
     * Each preload helper skips scheduling when its map is empty. Otherwise it passes its own
     * Runnable to HandlerFactory.schedule with the same first argument, 3.
     */
    private fun preloadGuardResources() {
        val size = guardResourceMap.size
        logInfo { "loadGuardResourceIfNeed start size = $size" }
        if (size == 0) {
            return
        }
        HandlerFactory.schedule(3, GuardResourcePreloader)
    }

    private fun preloadComboResources() {
        val size = comboResourceMap.size
        logInfo { "loadComboResourceIfNeed start size = $size" }
        if (size == 0) {
            return
        }
        HandlerFactory.schedule(3, ComboResourcePreloader)
    }

    /**
     * Besides config loading, every getter miss calls this, so each miss schedules a pass over all
     * gift configs again.
     */
    private fun preloadPropResources() {
        val size = giftConfigMap.size
        logInfo { "loadPropDrawableIfNeed start size = $size" }
        if (size == 0) {
            return
        }
        HandlerFactory.schedule(3, PropConfigPreloader)
    }

    /**
     * Removes the entry when it is absent, has no bitmap or its bitmap is recycled. For an absent
     * key the remove has no effect.
     */
    private fun releaseDrawableIfRecycled(
        key: String, cache: ConcurrentHashMap<String, BitmapDrawable>
    ) {
        val cacheDrawable = cache[key]
        if (cacheDrawable == null || cacheDrawable.bitmap == null || cacheDrawable.bitmap.isRecycled) {
            cache.remove(key)
        }
    }

    /**
     * Unlike releaseDrawableIfRecycled, this removes only an existing entry whose bitmap is gone
     * or recycled. It works on any Long-keyed drawable map passed in.
     */
    fun releaseGiftDrawable(
        propId: Long,
        drawableCache: ConcurrentHashMap<Long, BitmapDrawable>
    ) {
        val drawable = drawableCache[propId]
        if (drawable != null && (drawable.bitmap == null || drawable.bitmap.isRecycled)) {
            drawableCache.remove(propId)
            logDebug { "removeNoUseDrawable propId = $propId" }
        }
    }

    /**
     * Works in three tiers. A live bitmap in memory is returned. Otherwise the dead entry is
     * dropped and the basic image is decoded from disk at GuardResources.iconOffset by
     * iconOffsetAlt, without anti-alias, and cached. If the config or file is missing, a gift
     * preload is scheduled and null is returned, so the first call for an icon not yet downloaded
     * gets null.
     */
    fun getGiftIcon(id: Long): BitmapDrawable? {
        var drawable = giftIconCache[id]
        if (drawable == null || drawable.bitmap == null || drawable.bitmap.isRecycled) {
            giftIconCache.remove(id)
        } else {
            logDebug { "getIcon from mem giftId = $id" }
            return drawable
        }
        val giftConfig = getGiftConfig(id)
        if (giftConfig != null) {
            val url = giftConfig.mImgBasic
            drawable = loadDrawableFromDisk(
                url,
                GuardResources.iconOffset,
                GuardResources.iconOffsetAlt,
                false
            )
            if (drawable != null) {
                giftIconCache.put(id, drawable)
                logDebug { "getIcon from disk giftId = $id" }
                return drawable
            }
        }
        logDebug { "getIcon from net giftId = $id" }
        preloadPropResources()
        return null
    }

    /**
     * Same three tiers as getGiftIcon, using the title config.
     */
    fun getTitleDrawable(titleId: String): BitmapDrawable? {
        var drawable = titleDrawableCache[titleId]
        if (drawable == null || drawable.bitmap == null || drawable.bitmap.isRecycled) {
            titleDrawableCache.remove(titleId)
        } else {
            logDebug { "getTitleDrawable from mem titleId = $titleId" }
            return drawable
        }
        val bliLiveTitle = getTitleConfig(titleId)
        if (bliLiveTitle != null) {
            val url = bliLiveTitle.mTitleImg
            val w = bliLiveTitle.mImgWidth
            val h = bliLiveTitle.mImgHeight
            // Because antiAlias is true, loadDrawableFromDisk ignores w and h and scales by
            // GuardResources.badgeInset instead.
            drawable = loadDrawableFromDisk(url, w, h, true)
            if (drawable != null) {
                titleDrawableCache.put(titleId, drawable)
                logDebug { "getTitleDrawable from disk titleId = $titleId" }
                return drawable
            }
        }
        preloadTitleResources()
        logDebug { "getTitleDrawable from net titleId = $titleId" }
        return null
    }

    /**
     * Sizes the span to GuardResources.lineHeight. A value of 0 there keeps the drawable's own
     * height.
     */
    fun createTitleSpan(builder: SpannableStringBuilder, titleId: String?): ShimmerImageSpan? {
        return buildTitleSpan(builder, titleId, GuardResources.lineHeight)
    }

    /**
     * Appends the placeholder "/img" and covers it with the span. When titleId is null, the title
     * is unknown or no drawable can be had yet, it returns null and leaves builder untouched.
     */
    private fun buildTitleSpan(
        builder: SpannableStringBuilder, titleId: String?,
        lineHeight: Int
    ): ShimmerImageSpan? {
        titleId ?: return null
        val title = titleConfigMap[titleId]
        val drawable = getTitleDrawable(titleId)
        if (title == null || drawable == null) {
            return null
        }
        val start = builder.length
        builder.append("/img")
        // Example: with a drawable of intrinsic size 120 by 40 and lineHeight 30, ratio is 3.0,
        // height 30 and width 90. With lineHeight 0 the size stays 120 by 40.
        val ratio = (drawable.intrinsicWidth * 1.0f) / drawable.intrinsicHeight
        val height = if (lineHeight == 0) drawable.intrinsicHeight else lineHeight
        val width = (ratio * height).toInt()
        // The bounds must match the span size so that the image draws at the scaled width and
        // height.
        drawable.setBounds(0, 0, width, height)
        val span = ShimmerImageSpan(
            drawable,
            0f,
            title.isShimmer(),
            width,
            height
        )
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later next to the placeholder out of the
        // span.
        builder.setSpan(span, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Same three tiers as getGiftIcon. Decoding takes the anti-alias path, so the 0, 0 size is not
     * used.
     */
    fun getBulletHead(id: Long): BitmapDrawable? {
        var cacheDrawable = bulletHeadCache[id]
        if (cacheDrawable == null || cacheDrawable.bitmap == null || cacheDrawable.bitmap.isRecycled) {
            bulletHeadCache.remove(id)
        } else {
            logDebug { "getBulletHead from mem giftId = $id" }
            return cacheDrawable
        }
        val giftConfig = getGiftConfig(id)
        if (giftConfig != null) {
            val url = giftConfig.mBulletHead
            cacheDrawable = loadDrawableFromDisk(url, 0, 0, true)
            if (cacheDrawable != null) {
                bulletHeadCache.put(id, cacheDrawable)
                logDebug { "getBulletHead from disk giftId = $id" }
                return cacheDrawable
            }
        }
        logDebug { "getBulletHead from net giftId = $id" }
        preloadPropResources()
        return null
    }

    /**
     * Reads only files already in the image loader's disk cache and never fetches from the
     * network. The URL goes through TextFormatter before lookup, but the raw URL is logged.
     * antiAlias picks the decoder: true calls loadScaledBitmap with GuardResources.badgeInset and
     * ignores w and h; false calls decodeSampledBitmap with w and h. Only RuntimeException and
     * OutOfMemoryError are caught; other throwables propagate.
     */
    fun loadDrawableFromDisk(
        url: String,
        w: Int,
        h: Int,
        antiAlias: Boolean
    ): BitmapDrawable? {
        if (url.isEmpty()) {
            logError(null) { "getDrawableFromDisk url isEmpty" }
            return null
        }
        val file = ImageLoader.getInstance().getFileForUrl(TextFormatter.format(url))
        // A missing file reports the live_gift_danmu_error event with no message. The decode
        // failures below report the same event, with the failure class name as the message.
        if (file == null || !file.exists()) {
            logError(null) { "disk no exists url = $url" }
            val task = LiveClickEventTask.Builder()
                .setEventId("live_gift_danmu_error")
                .build()
            EventReporter.report(task)
            return null
        }
        var bitmap: Bitmap? = null
        try {
            if (antiAlias) {
                bitmap = BitmapUtil.loadScaledBitmap(file.path, GuardResources.badgeInset)
            } else {
                bitmap = BitmapUtil.decodeSampledBitmap(file.path, w, h)
            }
        } catch (e: RuntimeException) {
            logError(e) { "getDrawableFromDisk error url = $url" }
            val task = LiveClickEventTask.Builder()
                .setEventId("live_gift_danmu_error")
                .setMessage("RuntimeException")
                .build()
            EventReporter.report(task)
            return null
        } catch (e: OutOfMemoryError) {
            logError(e) { "getDrawableFromDisk oom url = $url" }
            val task = LiveClickEventTask.Builder()
                .setEventId("live_gift_danmu_error")
                .setMessage("OutOfMemoryError")
                .build()
            EventReporter.report(task)
            return null
        }

        // Rejecting zero-sized bitmaps keeps buildTitleSpan's width-to-height ratio from dividing
        // by zero for drawables built here.
        if (bitmap == null || bitmap.height == 0 || bitmap.width == 0) {
            logError(null) { "bitmap is null url = $url" }
            return null
        }

        val application = BiliContext.application
        // Without an application there are no resources to wrap the bitmap, so the decoded bitmap
        // is dropped and null is returned.
        if (application == null) {
            return null
        } else {
            val result = BitmapDrawable(application.resources, bitmap)
            if (antiAlias) {
                result.setAntiAlias(true)
            }
            logDebug { "get drawable url = $url" }
            return result
        }
    }

    /**
     * Mirrors getBulletHead, using the bullet tail image and its own cache.
     */
    fun getBulletTail(id: Long): BitmapDrawable? {
        var cacheDrawable = bulletTailCache[id]
        if (cacheDrawable == null || cacheDrawable.bitmap == null || cacheDrawable.bitmap.isRecycled) {
            bulletTailCache.remove(id)
        } else {
            logDebug { "getBulletTail from mem giftId = $id" }
            return cacheDrawable
        }
        val giftConfig = getGiftConfig(id)
        if (giftConfig != null) {
            val url = giftConfig.mBulletTail
            cacheDrawable = loadDrawableFromDisk(url, 0, 0, true)
            if (cacheDrawable != null) {
                bulletTailCache.put(id, cacheDrawable)
                logDebug { "getBulletTail from disk giftId = $id" }
                return cacheDrawable
            }
        }
        logDebug { "getBulletTail from net giftId = $id" }
        preloadPropResources()
        return null
    }

    /**
     * Decodes the dynamic image sampled to a 36dp square. The !! requires BiliContext.application
     * to be set, and throws otherwise.
     */
    fun getIconDynamic(id: Long): BitmapDrawable? {
        var cacheDrawable = giftIconDynamicCache[id]
        if (cacheDrawable == null ||
            cacheDrawable.bitmap == null || cacheDrawable.bitmap.isRecycled
        ) {
            giftIconDynamicCache.remove(id)
        } else {
            logDebug { "getIconDynamic from mem giftId = $id" }
            return cacheDrawable
        }
        val giftConfig = getGiftConfig(id)
        if (giftConfig != null) {
            val url = giftConfig.mImgDynamic
            cacheDrawable = loadDrawableFromDisk(
                url,
                ScreenUtils.dpToPx(BiliContext.application!!, 36f),
                ScreenUtils.dpToPx(BiliContext.application!!, 36f),
                false
            )
            if (cacheDrawable != null) {
                giftIconDynamicCache.put(id, cacheDrawable)
                logDebug { "getIconDynamic from disk giftId = $id" }
                return cacheDrawable
            }
        }
        logDebug { "getIconDynamic from net giftId = $id" }
        preloadPropResources()
        return null
    }

    /**
     * A pure config lookup with no disk work. It returns null for an unknown id or a config
     * without a webp URL.
     */
    fun getWebpUrl(id: Long): String? {
        val giftConfig = giftConfigMap[id]
        logDebug { "getWebp url = " + (giftConfig?.mWebp ?: "") }
        return giftConfig?.mWebp
    }

    /**
     * Looks the map up twice, once for the log line and once for the result. Every image getter
     * depends on it.
     */
    fun getGiftConfig(id: Long): NorraRiaGiftConfig? {
        logDebug { "getGiftConfig id = " + (giftConfigMap[id]?.mId ?: "") }
        return giftConfigMap[id]
    }

    fun getTitleConfig(titleId: String): NorraRiaTitle? {
        return titleConfigMap[titleId]
    }

    /**
     * Returns false for a null id, an unknown id or a title without shimmer.
     */
    fun isTitleShimmer(titleId: String?): Boolean {
        if (titleId != null) {
            val title = titleConfigMap[titleId]
            if (title != null && title.isShimmer) {
                return true
            }
        }
        return false
    }

    /**
     * Never returns null. A known config's basic URL comes back as stored, without the
     * TextFormatter step that the preload applies. An unknown id falls back to
     * TextFormatter.format("").
     */
    fun getPropImgBasicUrl(propId: Long): String {
        val giftConfig = giftConfigMap[propId]
        if (giftConfig != null && giftConfig.mImgBasic != null) {
            return giftConfig.mImgBasic
        }

        logDebug { "getPropImgBasicUrl url = $this" }
        return TextFormatter.format("")
    }

    /**
     * Clears every drawable cache, the combo and guard maps and pending preloads. The gift and
     * title config maps stay, so getters can decode from disk again afterwards.
     */
    fun release() {
        logInfo { "release" }
        giftIconCache.clear()
        giftIconDynamicCache.clear()
        bulletHeadCache.clear()
        bulletTailCache.clear()
        titleDrawableCache.clear()
        comboResourceMap.clear()
        guardResourceMap.clear()
        PreloadScheduler.clearPendingAsync()
    }

    /**
     * For each gift config, first evicts dead drawables from the four gift caches, then requests
     * five URLs. Four are formatted by TextFormatter; the webp URL is passed as stored.
     */
    private object PropConfigPreloader : Runnable {
        override fun run() {
            val scheduler = PreloadScheduler
            for (giftConfig in giftConfigMap.values) {
                if (giftConfig != null) {
                    releaseGiftDrawable(giftConfig.mId, giftIconCache)
                    releaseGiftDrawable(giftConfig.mId, giftIconDynamicCache)
                    releaseGiftDrawable(giftConfig.mId, bulletHeadCache)
                    releaseGiftDrawable(giftConfig.mId, bulletTailCache)
                    scheduler.requestPreload(TextFormatter.format(giftConfig.mImgBasic))
                    scheduler.requestPreload(TextFormatter.format(giftConfig.mImgDynamic))
                    scheduler.requestPreload(TextFormatter.format(giftConfig.mBulletHead))
                    scheduler.requestPreload(TextFormatter.format(giftConfig.mBulletTail))
                    scheduler.requestPreload(giftConfig.mWebp)
                }
            }
        }
    }

    /**
     * Requests the long and short combo images for every cached combo resource.
     */
    private object ComboResourcePreloader : Runnable {
        override fun run() {
            val scheduler = PreloadScheduler
            for (combo in comboResourceMap.values) {
                if (combo != null) {
                    scheduler.requestPreload(TextFormatter.format(combo.imgLongUrl))
                    scheduler.requestPreload(TextFormatter.format(combo.imgShortUrl))
                }
            }
        }
    }

    /**
     * Requests the single image of each guard resource.
     */
    private object GuardResourcePreloader : Runnable {
        override fun run() {
            val scheduler = PreloadScheduler
            for (guardResource in guardResourceMap.values) {
                if (guardResource != null) {
                    scheduler.requestPreload(TextFormatter.format(guardResource.img))
                }
            }
        }
    }

    /**
     * For each title, drops a dead cached drawable before requesting the title image, so the next
     * getTitleDrawable decodes afresh.
     */
    private object TitleResourcePreloader : Runnable {
        override fun run() {
            val scheduler = PreloadScheduler
            for (title in titleConfigMap.values) {
                if (title != null) {
                    val titleId = title.mId
                    releaseDrawableIfRecycled(titleId, titleDrawableCache)
                    scheduler.requestPreload(TextFormatter.format(title.mTitleImg))
                }
            }
        }
    }
}
