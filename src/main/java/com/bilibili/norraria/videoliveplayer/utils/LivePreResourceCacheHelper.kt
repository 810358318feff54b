/*
 * Keeps a process-wide copy of the live resource description (birthday medal windows, medal icon
 * URLs, guard artwork URLs). The copy is persisted as JSON through CacheHelperManagerV3 and
 * mirrored into concurrent lookup maps. On first access the object reads the persisted copy and
 * rebuilds the maps. startWithDelay posts a request to handler 2 carrying the stored
 * allHashVersion; on success a comparison task replaces only the sections whose version string
 * changed, then saves. Image URLs go to PreloadScheduler for download, and the getters decode the
 * downloaded files into a byte-bounded LruCache, or return null and re-request the downloads when
 * a file is missing.
 */
package com.bilibili.norraria.videoliveplayer.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import app.player.BitmapUtil
import app.player.ClockSync
import app.player.DensityUtils3
import app.player.HandlerFactory
import app.player.LiveApiObservables
import app.player.LiveLog
import app.player.TextFormatUtils
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPreReourceInfo
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache.CacheHelperManagerV3
import com.bilibili.lib.image.ImageLoader
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import rx.functions.Action1

/**
 * 直播预加载资源缓存
 */
object LivePreResourceCacheHelper : LogTagProvider {

    /** The helper itself, under the name its callers reach it by. */
    @JvmField
    val instance = this

    /**
     * toInt truncates toward zero, so at density 2.75 this is 2 and medal icons come out 36 px
     * square rather than 49.5.
     */
    private val oneDpPx = DensityUtils3.dpToPx(BiliContext.getApplication(), 1f).toInt()

    /**
     * Null until a persisted copy is read or the first response is saved; version comparisons and
     * section updates all mutate this object.
     */
    private var livePreResource: NorraRiaPreReourceInfo? = null
    /**
     * Keyed by each entry's targetId and looked up by uid; rebuilt wholesale from livePreResource,
     * so a duplicate targetId keeps the last entry.
     */
    private val birthdayCache = ConcurrentHashMap<Long, NorraRiaPreReourceInfo.BirthdayData>()
    /**
     * Icon id to URL; only ids present here can produce a medal drawable.
     */
    private val medalIconUrls = ConcurrentHashMap<Int, String>()

    /**
     * 大航海资源的url
     * key为标记，具体看[putGuardResources]
     */
    private val guardResourceUrls = ConcurrentHashMap<String, String>()

    /**
     * 大航海资源
     */
    var guardResourceBean = NorraRiaPreReourceInfo.GuardResourceInfo.ResourceBean()
        /**
         * Only putGuardResources replaces it, so it keeps its previous value when a response
         * carries no guard data.
         */
        private set

    /**
     * The limit is in bytes because sizeOf returns byteCount: a 256 MB heap gives a 32 MB budget.
     */
    private val bitmapCache = BitmapMemoryCache((Runtime.getRuntime().maxMemory() / 8).toInt())

    /**
     * Created on first use, which is the read in init; the !! throws if no application is set at
     * that moment.
     */
    private val nobleCacheManager: CacheHelperManagerV3 by lazy {
        CacheHelperManagerV3.create(BiliContext.getApplication()!!, RESOURCE_CACHE_NAME)
    }

    // 徽章大小
    private val medalIconSizePx = oneDpPx * 18

    /**
     * Runs on the first access to the object, so the disk read and JSON parse happen on whichever
     * thread touches it first.
     */
    init {
        livePreResource = readCachedResource()
        refreshCaches()
    }

    /**
     * JvmOverloads lets Java callers omit the delay and get 3000 ms.
     */
    @JvmOverloads
    @JvmStatic
    fun startWithDelay(delay: Long = 3000) {
        LiveLog.logInfo(logTag) { "startDelay = $delay " }
        // 2为IO线程
        HandlerFactory.postDelayed(2, RequestSourceTask, delay)
    }

    @JvmOverloads
    @JvmStatic
    fun start() {
        // Uses the 3000 ms default.
        startWithDelay()
    }

    private class BitmapMemoryCache(size: Int) : LruCache<String, Bitmap>(size) {

        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: Bitmap, bitmap: Bitmap?) {
            // Evicted and replaced bitmaps are not recycled here, because a drawable built from
            // them may still be shown. They are reclaimed by the garbage collector once unused.
        }
    }

    /**
     * A single shared Runnable, so each call posts the same instance again.
     */
    private object RequestSourceTask : Runnable {
        override fun run() = requestSource()
    }

    private fun requestSource() {
        val resource = livePreResource
        // The literal "hash" is sent when nothing is stored or the stored version is empty.
        val hash = resource?.allHashVersion ?: "hash"
        // No scheduler is applied here, so the callbacks run on whatever thread the observable
        // emits on.
        LiveApiObservables.getPreResource(hash.ifEmpty { "hash" })
            .subscribe(StartCacheAction, RequestErrorAction)
    }

    private object StartCacheAction : Action1<NorraRiaPreReourceInfo> {

        override fun call(info: NorraRiaPreReourceInfo) {
            // toJsonString returns an empty string on failure, so this log line cannot throw.
            LiveLog.logInfo(logTag) { "startCache = ${toJsonString(info)} " }
            scheduleCheck(info)
        }
    }

    /**
     * Moves the comparison onto handler 2, the same thread the request task is posted to.
     */
    private fun scheduleCheck(info: NorraRiaPreReourceInfo?) {
        info ?: return
        HandlerFactory.post(2, CheckPartChangeTask(info))
    }

    private class CheckPartChangeTask(private val info: NorraRiaPreReourceInfo) : Runnable {

        override fun run() {
            checkAllPartChange(info)
        }
    }

    /**
     * 判断资源各项是否变化，变化则更新
     */
    private fun checkAllPartChange(info: NorraRiaPreReourceInfo) {
        // First response with nothing stored: it is saved whole and every map rebuilt, with no
        // per-section comparison.
        if (livePreResource == null) {
            LiveLog.logInfo(logTag) { "checkAllPartChange mLivePreReSource == null " }
            saveNewResource(info)
            refreshCaches()
            return
        }
        // Sections are compared only when the top-level hash differs; the new hash is written into
        // the stored object first so the saved copy carries it.
        if (isChanged(livePreResource?.allHashVersion, info.allHashVersion)) {
            livePreResource?.allHashVersion = info.allHashVersion
            // 检查生日资源
            if (isChanged(livePreResource?.birthdayInfo?.birthdayVersion, info.birthdayInfo?.birthdayVersion)) {
                LiveLog.logInfo(logTag) { "checkAllPartChange birthdayInfo Change" }
                updateBirthdayInfo(info.birthdayInfo)
            }
            // 检查徽章信息
            if (isChanged(livePreResource?.medalIcon?.medalIconVersion, info.medalIcon?.medalIconVersion)) {
                LiveLog.logInfo(logTag) { "checkAllPartChange medalIcon Change" }
                updateMedalIcon(info.medalIcon)
            }
            // 检查大航海资源
            if (isChanged(livePreResource?.guardResource?.guardResourceVersion, info.guardResource?.guardResourceVersion)) {
                LiveLog.logInfo(logTag) { "checkAllPartChange guardResource Change" }
                updateGuardResource(info.guardResource)
            }
            // Saves the merged stored object, not info: sections with unchanged versions keep
            // their old data, and only the three checked sections plus the hash come from info.
            livePreResource?.let {
                saveNewResource(it)
            }
        } else {
            LiveLog.logInfo(logTag) { "checkAllPartChange but allHash not change, ${info.allHashVersion} " }
        }
    }

    /**
     * Plain equality: null vs null is unchanged, null vs "3" is changed, "3" vs "4" is changed.
     */
    private fun isChanged(old: String?, version: String?): Boolean {
        return old != version
    }

    /**
     * 根据当前资源刷新各项缓存
     */
    private fun refreshCaches() {
        // With nothing stored, the maps are left as they are.
        val resource = livePreResource ?: return
        // 生日id列表
        birthdayCache.clear()
        resource.birthdayInfo?.birthdayDataList?.forEach { bean ->
            birthdayCache[bean.targetId] = bean
        }
        // 徽章id url缓存
        medalIconUrls.clear()
        resource.medalIcon?.medalIconDataList?.forEach { bean ->
            medalIconUrls[bean.id] = bean.url
        }
        // 大航海资源
        guardResourceUrls.clear()
        // Guard URLs are filled and preloaded only when the section has data.
        resource.guardResource?.data?.let { bean ->
            putGuardResources(bean)
            loadGuardResource()
        }
        // 缓存徽章图片
        loadNobleDrawables()
    }

    private fun updateBirthdayInfo(birthdayInfo: NorraRiaPreReourceInfo.BirthdayInfo?) {
        // The section is replaced even with null, in which case the map ends empty.
        livePreResource?.birthdayInfo = birthdayInfo

        birthdayCache.clear()
        livePreResource?.birthdayInfo?.birthdayDataList?.forEach { bean ->
            birthdayCache[bean.targetId] = bean
        }
    }

    private fun updateMedalIcon(medalIcon: NorraRiaPreReourceInfo.MedalIcon?) {
        livePreResource?.medalIcon = medalIcon

        medalIconUrls.clear()
        livePreResource?.medalIcon?.medalIconDataList?.let { list ->
            list.forEach { bean ->
                medalIconUrls[bean.id] = bean.url
            }
            // Preloading runs only when the list is non-null; an empty list yields an empty map
            // and loadNobleDrawables returns early.
            loadNobleDrawables()
        }
    }

    private fun updateGuardResource(guardResource: NorraRiaPreReourceInfo.GuardResourceInfo?) {
        livePreResource?.guardResource = guardResource

        guardResourceUrls.clear()
        livePreResource?.guardResource?.data?.let { bean ->
            putGuardResources(bean)
            loadGuardResource()
        }
    }

    /**
     * These fixed keys are what callers pass to getGuardResourceByKey; each maps to one field of
     * the bean.
     */
    private fun putGuardResources(bean: NorraRiaPreReourceInfo.GuardResourceInfo.ResourceBean) {
        guardResourceBean = bean

        guardResourceUrls["guard_1_2"] = bean.guard12
        guardResourceUrls["guard_2_2"] = bean.guard22
        guardResourceUrls["guard_3_2"] = bean.guard32
        guardResourceUrls["guard_1_3"] = bean.guard13
        guardResourceUrls["guard_2_3"] = bean.guard23
        guardResourceUrls["guard_3_3"] = bean.guard33
        guardResourceUrls["list_bg_2"] = bean.listBg2
        guardResourceUrls["list_bg_3"] = bean.listBg3
        guardResourceUrls["rhombus_2"] = bean.rhombus2
        guardResourceUrls["rhombus_3"] = bean.rhombus3
        guardResourceUrls["buy_guard_2"] = bean.buyGuard2
        guardResourceUrls["buy_guard_3"] = bean.buyGuard3
        guardResourceUrls["dialog_bg_2"] = bean.dialogBg2
        guardResourceUrls["dialog_bg_3"] = bean.dialogBg3
    }

    private fun loadGuardResource() {
        val size = guardResourceUrls.size
        LiveLog.logInfo(logTag) { "loadGuardResource start size = $size" }
        if (size == 0) {
            return
        }
        guardResourceUrls.entries.forEach { entry ->
            val url = entry.value
            // Passes the getThumbUrl form of the URL, the same form loadBitmap uses to find the
            // file, so a finished preload is found later.
            PreloadScheduler.requestPreload(TextFormatUtils.getThumbUrl(url))
        }
    }

    /**
     * Returns null when the key is unknown or its file is not downloaded yet; in the latter case
     * every guard URL is re-requested, so a later call can succeed.
     */
    fun getGuardResourceByKey(key: String): Bitmap? {
        var bitmap: Bitmap? = null

        val url = guardResourceUrls[key]
        if (url.isNullOrEmpty()) {
            LiveLog.logDebug(logTag) { "getGuardResourceByKey no key = $key is invalid" }
            return bitmap
        }

        // cache = true decodes at full size with no sampling.
        bitmap = loadBitmap(url, cache = true)
        if (bitmap == null) {
            LiveLog.logDebug(logTag) { "getGuardResourceByKey disk no data key = $key" }
            loadGuardResource()
        } else {
            LiveLog.logDebug(logTag) { "getGuardResourceByKey from disk = $key" }
        }

        return bitmap
    }

    /**
     * 预加载所有徽章图片
     */
    private fun loadNobleDrawables() {
        val size = medalIconUrls.size
        LiveLog.logInfo(logTag) { "loadNobleDrawableIfNeed start size = $size" }
        if (size == 0) {
            return
        }
        medalIconUrls.entries.forEach { entry ->
            val url = entry.value
            PreloadScheduler.requestPreload(TextFormatUtils.getThumbUrl(url))
        }
    }

    /**
     * 缓存返回的资源数据
     */
    private fun saveNewResource(info: NorraRiaPreReourceInfo) {
        try {
            // Serialized before the in-memory copy is swapped, so a failure here leaves
            // livePreResource as it was.
            val content = JSON.toJSONString(info)
            nobleCacheManager.put(RESOURCE_CACHE_KEY, content)
            livePreResource = info
        } catch (e: Exception) {
            LiveLog.logError(logTag, e) { "saveNewResource error" }
            // Removing the entry on failure means the next launch starts from null and takes the
            // full first-response path.
            nobleCacheManager.remove(RESOURCE_CACHE_KEY)
        }
    }

    /**
     * 读取本地缓存的资源
     */
    private fun readCachedResource(): NorraRiaPreReourceInfo? {
        // No stored string returns null without logging.
        val cacheString = nobleCacheManager.get(RESOURCE_CACHE_KEY) ?: return null
        try {
            return JSON.parseObject(cacheString, NorraRiaPreReourceInfo::class.java)
        } catch (e: Exception) {
            LiveLog.logError(logTag, e) { "getCacheNoble error" }
            // Unparseable content is deleted so later launches do not parse it again.
            nobleCacheManager.remove(RESOURCE_CACHE_KEY)
        }
        return null
    }

    /**
     * 获取勋章图标
     */
    fun getMedalDrawable(iconId: Int): Drawable? {
        var drawable: BitmapDrawable? = null

        LiveLog.logDebug(logTag) { "getMedalDrawableByIconId iconId  = $iconId" }

        // An unknown id returns null without triggering any download.
        if (!medalIconUrls.containsKey(iconId)) {
            LiveLog.logDebug(logTag) { "getMedalDrawableByIconId iconId-$iconId is invalid" }
            return drawable
        }

        // 图片已下载，直接取
        val url = medalIconUrls[iconId]
        if (!url.isNullOrEmpty()) {
            // Decoded sampled toward an 18 dp square.
            drawable = loadDrawable(url, medalIconSizePx, medalIconSizePx)
            if (drawable != null) {
                LiveLog.logDebug(logTag) { "getMedalDrawable from disk id = $iconId" }
                return drawable
            }
        }

        // 本地没有，去下载
        LiveLog.logDebug(logTag) { "getMedalDrawable from net id = $iconId" }
        // Re-requests every medal URL, not only this one; this call still returns null.
        loadNobleDrawables()

        return drawable
    }

    /**
     * 生日场景中，若当前时间为生日时间，则获取生日勋章图标
     */
    fun getBirthdayDrawable(uid: Long): Drawable? {
        // Null when the uid has no entry or is outside its window, so callers cannot tell the two
        // apart.
        val bean = birthdayCache[uid] ?: return null
        if (!isInBirthday(bean)) {
            LiveLog.logInfo(logTag) { "getMedalDrawable isNotInBirthDay = $uid" }
            return null
        }
        return getMedalDrawable(bean.iconId)
    }

    /**
     * 返回uid对应的生日勋章/徽章id，没有则返回0
     */
    fun getBirthdayIconId(uid: Long): Int {
        // 0 means the uid has no birthday entry.
        return birthdayCache[uid]?.iconId ?: 0
    }

    private fun isInBirthday(bean: NorraRiaPreReourceInfo.BirthdayData): Boolean {
        val start = bean.startTime
        val end = bean.endTime
        // The clock value is divided by 1000 and compared inclusively at both ends: with start
        // 1000 and end 2000, a clock of 2,000,999 gives 2000 and counts.
        val currentTime = ClockSync.getServerTimeOrLocal() / 1000
        return currentTime in start..end
    }

    private fun toJsonString(`object`: Any): String {
        return try {
            JSON.toJSONString(`object`)
        } catch (e: Exception) {
            // An empty string is returned so the caller's log still prints.
            LiveLog.logError(logTag, e) { "getJsonString error" }
            ""
        }
    }

    /**
     * 从内存/磁盘缓存获取图片
     *
     * cache为true时解码原始大小的bitmap，否则按reqWidth/reqHeight采样解码
     */
    private fun loadDrawable(
        url: String,
        reqWidth: Int = 0,
        reqHeight: Int = 0,
        cache: Boolean = false
    ): BitmapDrawable? {
        var drawable: BitmapDrawable? = null
        val bitmap = loadBitmap(url, reqWidth, reqHeight, cache)
        if (bitmap != null) {
            val application = BiliContext.getApplication()
            if (application != null) {
                // Without an application no drawable is made, even though the bitmap was decoded
                // and cached.
                drawable = BitmapDrawable(application.resources, bitmap)
            }
        }
        return drawable
    }

    private fun loadBitmap(
        url: String,
        reqWidth: Int = 0,
        reqHeight: Int = 0,
        cache: Boolean = false
    ): Bitmap? {
        var bitmap: Bitmap?
        if (url.isEmpty()) {
            LiveLog.logError(logTag) { "getBitmapFromCache url isEmpty" }
            return null
        }

        // The cache is keyed by the original URL, and whichever decode is stored first serves
        // later calls regardless of the size or flag they ask for.
        bitmap = bitmapCache[url]
        // A recycled bitmap is treated as a miss and decoded again.
        if (bitmap == null || bitmap.isRecycled) {
            // The file is found under the thumb URL, matching what the preloaders requested.
            val file = ImageLoader.getInstance().getFileForUrl(TextFormatUtils.getThumbUrl(url))
            if (file != null && file.exists()) {
                bitmap = try {
                    if (cache) {
                        BitmapFactory.decodeFile(file.path)
                    } else {
                        BitmapUtil.decodeSampledBitmap(
                            file.path,
                            reqWidth,
                            reqHeight
                        )
                    }
                } catch (e: RuntimeException) {
                    // Decode failures and out-of-memory errors return null and cache nothing.
                    LiveLog.logError(logTag, e) { "getBitmapFromCache error url = $url" }
                    return null
                } catch (e: OutOfMemoryError) {
                    LiveLog.logError(logTag, e) { "getBitmapFromCache oom url = $url" }
                    return null
                }
                // Null or zero-sized results are rejected and not cached.
                if (bitmap != null && bitmap.height != 0 && bitmap.width != 0) {
                    LiveLog.logDebug(logTag) { "get bitmap url = $url" }
                    bitmapCache.put(url, bitmap)
                } else {
                    LiveLog.logError(logTag) { "bitmap is null url = $url" }
                    return null
                }
            } else {
                LiveLog.logError(logTag) { "disk no exists url = $url" }
                return null
            }
        }
        return bitmap
    }

    /**
     * Only logs; nothing retries, so the data stays as it is until start or startWithDelay is
     * called again.
     */
    private object RequestErrorAction : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            LiveLog.logError(logTag, t) { "requestSource error" }
        }
    }

    override val logTag: String
        get() = "LivePreResourceCacheHelper"

    /**
     * Name and key of the persisted JSON; changing either leaves existing copies unread.
     */
    private const val RESOURCE_CACHE_NAME = "pre_resource"
    private const val RESOURCE_CACHE_KEY = "cache_resource_key"

}
