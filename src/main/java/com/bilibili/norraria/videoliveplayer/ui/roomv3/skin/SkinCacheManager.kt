/*
 * Downloads, verifies and caches live-room skin packages keyed by URL, and tells registered
 * listeners when one is ready. preloadSkins and downloadSkin both go through createSkinObservable,
 * which fetches the bytes, checks their MD5, writes them into a per-URL cache under the "liveSkin"
 * root and emits a status. handleLoadResult records that status in skinStates on the main thread
 * and calls listeners on success. skinStates is shared state: 0 marks an in-flight download so
 * duplicates are skipped, 1 means cached and 2 means failed.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.skin


import com.bilibili.bililive.videoliveplayer.ui.roomv3.skin.SkinItemStatus
import android.graphics.Bitmap
import app.player.HandlerFactory
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomSkinInfo
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache.CacheHelperManagerV3
import com.bilibili.norraria.videoliveplayer.ui.utils.RetryWithDelay
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog

object SkinCacheManager {

    private val mFileDownloader by lazy { UrlBytesLoader() }

    val rootCacheManager by lazy {
        // Throws if the application context is not yet set, so the first access must come after
        // the app is initialized.
        CacheHelperManagerV3.create(BiliContext.application ?: throw NullPointerException(), "liveSkin")
    }

    // url -> state: 0 = downloading, 1 = cached, 2 = failed
    private val skinStates = ConcurrentHashMap<String, Int>()

    /**
     * Shared by all preloadSkins calls and only incremented in this file. Starting from 1 with a
     * maximum of 3, delayed retries happen while it is 1, 2 and 3, which gives three retries.
     */
    var retryCount = 1
    val maxRetryCount = 3

    private val skinInfoList = ArrayList<NorraRiaRoomSkinInfo>()

    private val skinCallbacks = ArrayList<ResultListener>()

    val tag = "SkinCacheManager"

    fun preloadSkins(skinList: List<NorraRiaRoomSkinInfo>) {
        skinInfoList.clear()
        skinInfoList.addAll(skinList)
        Observable.from(skinList)
                .filter { skinInfo ->
                    skinInfo.norraRiaSkinConfig?.let {
                        // Skips skins already marked cached in memory; a skin with no config is
                        // dropped by the ?: false branch.
                        if (skinStates[it.url] == 1) return@filter false
                        !rootCacheManager.contains(it.url)
                    } ?: false
                }
                .flatMap { skinInfo ->
                    skinInfo.norraRiaSkinConfig?.let {
                        // Each download is subscribed on the looper from
                        // HandlerFactory.getLooper(3), and results are moved to the main thread
                        // before handleLoadResult.
                        createSkinObservable(it.url, it.md5)
                                .subscribeOn(AndroidSchedulers.from(HandlerFactory.getLooper(3)))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    handleLoadResult(result)
                }, {
                    BLog.e(tag, it)
                }, {
                    // Counts every entry in skinStates that is not 1, including URLs from other
                    // calls. For example, one URL at 2 and one still at 0 gives fail = 2.
                    var fail = 0
                    for ((_, value) in skinStates) {
                        if (value != 1) {
                            fail++
                        }
                    }

                    if (fail > 0 && retryCount <= maxRetryCount) {
                        retryCount++
                        Observable.timer(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Retries with the same list, but the filter drops skins
                                    // already cached, so only the missing ones are fetched again.
                                    preloadSkins(skinList)
                                }, { e ->
                                    LiveLog.logError(tag, e) { "retry error" }
                                })
                    }
                })
    }

    /**
     * Emits exactly one status and then completes, or completes with no item if the URL is already
     * downloading. The state is set to 0 before the fetch starts.
     */
    private fun createSkinObservable(url: String, md5: String): Observable<SkinItemStatus> {
        return Observable.create { subscriber ->
            if (skinStates[url] == 0) {
                subscriber.onCompleted()
                return@create
            }
            skinStates[url] = 0
            mFileDownloader.fetchBytes(URL(url), { data ->
                try {
                    // The check is an exact string comparison between the expected md5 and the
                    // computed digest.
                    if (md5 == CacheHelperManagerV3.md5(data)) {
                        val byteIn = ByteArrayInputStream(data)
                        // Writes into the per-URL cache and then saves its cacheKey in the root
                        // cache's info.
                        saveSkinStream(byteIn, getSkinCache(url))
                        subscriber.onNext(SkinItemStatus(url, 1))
                    } else {
                        subscriber.onNext(SkinItemStatus(url, 2))
                    }
                } catch (e: Exception) {
                    subscriber.onNext(SkinItemStatus(url, 2))
                }
                // Completes on every path, including failures, so the flatMap in preloadSkins can
                // reach its completion handler.
                subscriber.onCompleted()
            }, { exception ->
                subscriber.onNext(SkinItemStatus(url, 2))
                subscriber.onCompleted()
            })
        }
    }

    private fun saveSkinStream(stream: InputStream, cacheManager: CacheHelperManagerV3) {
        cacheManager.write(stream)
        rootCacheManager.cacheInfo.save(cacheManager.cacheKey)
    }

    /**
     * Builds a cache in a file under the root directory named by fileNameOf(key). Readers and
     * removers resolve the same location for a URL this way.
     */
    fun getSkinCache(key: String) =
            CacheHelperManagerV3.create(File(rootCacheManager.directory, CacheHelperManagerV3.fileNameOf(key)))

    fun getSkinItem(url: String): NorraRiaSkinItem? {
        try {
            val skinCache = getSkinCache(url)
            val jsonConfig = skinCache.get("config.json")
            return JSON.parseObject(jsonConfig, NorraRiaSkinItem::class.java).apply {
                this.url = url
            }
        } catch (e: Exception) {
            // A missing or unparsable config.json purges the file, the root entry and the state,
            // so a later preload downloads it again.
            CacheHelperManagerV3.deleteFile(File(rootCacheManager.directory, CacheHelperManagerV3.fileNameOf(url)))
            rootCacheManager.remove(url)
            skinStates.remove(url)
            LiveLog.logError(tag, e) { "$url getSkinCache fail" }
        }
        return null
    }

    fun removeSkinCache(url: String?) {
        url ?: return
        CacheHelperManagerV3.deleteFile(File(rootCacheManager.directory, CacheHelperManagerV3.fileNameOf(url)))
        rootCacheManager.remove(url)
        skinStates.remove(url)
        LiveLog.logInfo(tag) { "$url remove cache" }
    }

    fun downloadSkin(url: String, md5: String) {
        if (skinStates[url] == 0) {
            return
        }
        Observable.just(url)
                .flatMap {
                    createSkinObservable(it, md5)
                }
                .doOnNext { skinStatus ->
                    if (skinStatus.skinStatus == 2) {
                        // Sets state 2 before throwing, so the re-run of createSkinObservable does
                        // not see 0 and complete without downloading.
                        skinStates[skinStatus.url] = skinStatus.skinStatus
                        throw IllegalStateException("${skinStatus.url} download failed")
                    }
                }
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWithDelay(3, 3000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    handleLoadResult(result)
                }, { e ->
                    LiveLog.logError(tag, e) { "$url getSkinCache fail" }
                })
    }

    private fun handleLoadResult(result: SkinItemStatus) {
        skinStates[result.url] = result.skinStatus
        if (result.skinStatus == 1) {
            // Listeners are called only for successful loads, on the main thread.
            skinCallbacks.forEach {
                it.onResult(result.url)
            }
        }
    }

    fun getSkinBitmap(url: String, key: String) = getSkinCache(url).getBitmap(key)

    /**
     * A skin counts as cached only when both tab bitmaps written by saveTabBitmaps exist, and the
     * keys must match those spellings exactly.
     */
    fun isSkinCached(url: String): Boolean =
            getSkinCache(url).contains("LIVE_ROOM_TOP_TAB") && getSkinCache(url).contains("LIVE_ROOM_BOOTOM_TAB")

    fun saveTabBitmaps(url: String, top: Bitmap?, bottom: Bitmap?) {
        getSkinCache(url).putBitmap("LIVE_ROOM_TOP_TAB", top)
        getSkinCache(url).putBitmap("LIVE_ROOM_BOOTOM_TAB", bottom)
    }

    fun addSkinCallback(loadSkinCallback: ResultListener) {
        // Ignores duplicate registrations, so a listener is called at most once per result.
        if (!skinCallbacks.contains(loadSkinCallback)) {
            skinCallbacks.add(loadSkinCallback)
        }
    }

    fun removeSkinCallback(loadSkinCallback: ResultListener) {
        skinCallbacks.remove(loadSkinCallback)
    }
}
