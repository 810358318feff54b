/*
 * Keeps SVGA gift animations ready for playback. loadSvga serves a drawable from an in-memory map,
 * or parses it from its url. cacheGiftSvgas downloads every uncached animation url of a gift list
 * ahead of time. Both paths write the per-url status map, and the bulk path reads it back to
 * choose which urls to fetch and whether a round failed. A bulk round goes from gift configs to
 * urls, then to one download observable per url on a HandlerFactory looper, then to status updates
 * and listener calls on the main thread; failed rounds rerun after a delay until the retry budget
 * runs out.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bilibili.bilibililive.ui.livestreaming.gift.cache.MaxCacheLinkedHashMap
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import app.player.LogTagProvider
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.player.HandlerFactory
import app.player.LiveLog
import java.net.URL
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import tv.danmaku.android.log.BLog

object GiftSvgaCache : LogTagProvider {
    /**
     * Parsed drawables keyed by url; its capacity comes from updateCacheMaxSize, which init calls
     * once.
     */
    private val memoryCache = MaxCacheLinkedHashMap<String, SVGADrawable>()
    // Download status per url: 1 = failed, 2 = cached
    private val statusByUrl = HashMap<String, Int>()
    /**
     * Number of the round in progress, starting at 1. A failing round schedules another while this
     * is at most maxRetryTimes, incrementing it first. With the default of 3, a list that keeps
     * failing is tried four times in all before listeners get onRetriesExhausted.
     */
    var retryTime = 1
    var maxRetryTimes = 3
        private set
    /**
     * The callback consumes plain Messages, but Runnables given to postDelayed still run, because
     * a message's own callback is dispatched before the Handler's callback.
     */
    val mainHandler = Handler(Looper.getMainLooper(), NoopMessageCallback)
    /**
     * Gift list of the latest cacheGiftSvgas call, kept so retryCache can start over with the same
     * gifts.
     */
    private val pendingGifts = ArrayList<NorraRiaGiftConfig>()
    /**
     * Null entries may be stored here and are skipped when notifying.
     */
    val cacheListeners = ArrayList<CacheEventListener?>()
    /**
     * True after a round ends with failures and no retries left; false after a round with no
     * failed url, and reset by retryCache.
     */
    var retryFailed = false
    init {
        updateCacheMaxSize()
    }
    override fun getLogTag() = "SVGACacheHelperV3"

    /**
     * onCacheReady fires for each url that succeeds in a bulk round; onRetriesExhausted fires
     * once, when a failing round has no retries left.
     */
    interface CacheEventListener {
        fun onCacheReady(url: String)
        fun onRetriesExhausted()
    }

    /**
     * One download result: svgDrawableStatus is true when the parser reported an existing cache
     * entry or a finished download, false on error.
     */
    data class SvgaItemStatus(
        val url: String,
        val svgDrawableStatus: Boolean,
    )

    /**
     * A memory hit calls success synchronously, before any logging or reporting; a miss hands the
     * outcome to success or fail from the parser's callbacks.
     */
    fun loadSvga(url: String, success: (SVGADrawable) -> Unit, fail: () -> Unit) {
        logDebug(getLogTag()) { "getSvgaComposition url = $url" }
        val caching = memoryCache[url]
        if (caching != null) {
            success.invoke(caching)
            logDebug(getLogTag()) { "getSvgaComposition from mem url = $url" }
            EventReporter.report(
                LiveClickEventTask.Builder()
                    .setEventId("live_svga_get_source_from_source")
                    .setValue("${memoryCache.size}")
                    .build()
            )
            return
        }
        /**
         * With no application context nothing is parsed, and neither success nor fail is invoked.
         */
        BiliContext.application()?.let {
            val parser = SVGAParser(it)
            parser.parse(URL(url), object : SVGAParser.ParseCompletion {
                // Left empty, so only onComplete or onError reaches the caller of loadSvga.
                override fun onCacheExist() {
                }
                override fun onError() {
                    fail.invoke()
                    // Status 1 makes the next bulk round count this url as failed and fetch it
                    // again if it is in the gift list.
                    statusByUrl[url] = 1
                    logError(getLogTag()) { "getSvgaComposition error url = $url" }
                }
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Stored before success runs, so later loads of the url hit memory; status 2
                    // keeps bulk rounds from downloading it again.
                    GiftSvgaCache.memoryCache[url] = SVGADrawable(videoItem)
                    GiftSvgaCache.statusByUrl[url] = 2
                    GiftSvgaCache.memoryCache[url]?.let { success.invoke(it) }
                    logDebug(GiftSvgaCache.getLogTag()) { "getSvgaComposition from net or disk url = $url" }
                    EventReporter.report(
                        LiveClickEventTask.Builder()
                            .setEventId("live_svga_get_source_from_sd")
                            .setValue("${GiftSvgaCache.memoryCache.size}")
                            .build()
                    )
                }
            })
        }
    }

    /**
     * Replaces pendingGifts with giftList, then fetches each uncached url. Once all downloads
     * finish, the failed statuses decide between a delayed retry, exhaustion, or clearing
     * retryFailed.
     */
    fun cacheGiftSvgas(giftList: List<NorraRiaGiftConfig>) {
        logInfo(getLogTag()) { "cacheSvgaList start" }
        pendingGifts.clear()
        pendingGifts.addAll(giftList)
        // No subscribeOn sits upstream, so url collection runs on the calling thread. Each
        // download moves to its looper, and results and the completion block come back on the main
        // thread.
        Observable.just(pendingGifts)
            .flatMap(GiftUrlCollector)
            .flatMap(UrlToDownloadMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CacheStatusHandler, CacheErrorLogger, {
                // Counts every url in statusByUrl, not only this list's, so a status 1 left by
                // loadSvga also counts. Example: urls at 2 and 1 give errorCount 1.
                var errorCount = 0
                for(bStatus in statusByUrl) {
                    if(bStatus.value == 1){
                        errorCount++
                    }
                }
                if(errorCount > 0){
                    if(retryTime <= maxRetryTimes) {
                        retryTime++
                        mainHandler.postDelayed(object : Runnable {
                            override fun run() {
                                cacheGiftSvgas(giftList)
                            }
                        }, 5000)
                        // Logs the already incremented value, e.g. 2 after the first failed round.
                        logInfo(getLogTag()) { "cache retry retryTime = $retryTime" }
                    }else{
                        for(cacheEventListener in cacheListeners) {
                            cacheEventListener?.onRetriesExhausted()
                        }
                        retryFailed = true
                        logInfo(getLogTag()) { "cache retry error done" }
                    }
                }else{
                    retryFailed = false
                }
            })
    }

    /**
     * Takes the vertical and the landscape url of each gift, nulls included, and leaves filtering
     * to filterUncachedUrls.
     */
    private object GiftUrlCollector : Func1<ArrayList<NorraRiaGiftConfig>, Observable<String>> {
        override fun call(giftConfigs: ArrayList<NorraRiaGiftConfig>): Observable<String> {
            val collectedUrls = ArrayList<String?>()
            for (giftConfig in giftConfigs) {
                collectedUrls.add(giftConfig.mSvgaVertical)
                collectedUrls.add(giftConfig.mSvgaLand)
            }
            return Observable.from(GiftSvgaCache.filterUncachedUrls(collectedUrls))
        }
    }
    /**
     * Keeps non-empty urls whose status is missing or 1. Duplicates stay, so [a, null, a] with a
     * unknown gives [a, a], and a is downloaded twice.
     */
    private fun filterUncachedUrls(list: ArrayList<String?>): ArrayList<String> {
        val uncachedUrls = ArrayList<String>()
        for (url in list) {
            if (!url.isNullOrEmpty() && GiftSvgaCache.getSvgaStatus(url) != 2) {
                uncachedUrls.add(url)
            }
        }
        logDebug(getLogTag()) { "checkLottiePosition $uncachedUrls" }
        return uncachedUrls
    }

    /**
     * Each parser callback emits one status and then completes, so a parser error becomes a false
     * status rather than a stream error that would end the whole round.
     */
    private object UrlToDownloadMapper : Func1<String, Observable<SvgaItemStatus>> {
        override fun call(url: String): Observable<SvgaItemStatus> {
            return Observable.create(object : Observable.OnSubscribe<SvgaItemStatus> {
                override fun call(subscriber: Subscriber<in SvgaItemStatus>) {
                    var parser: SVGAParser? = null
                    BiliContext.application()?.let {
                        parser = SVGAParser(it)
                    }
                    // Without an application context parser stays null and this observable emits
                    // nothing.
                    parser?.download(URL(url), object : SVGAParser.ParseCompletion {
                        // An existing cache entry counts as success, the same as a finished
                        // download.
                        override fun onCacheExist() {
                            subscriber.onNext(SvgaItemStatus(url, true))
                            subscriber.onCompleted()
                            logDebug(getLogTag()) {
                                "getObservableDownloadTask  onCacheExist  url = $url"
                            }
                        }
                        override fun onError() {
                            subscriber.onNext(SvgaItemStatus(url, false))
                            subscriber.onCompleted()
                            logError(getLogTag()) {
                                "getObservableDownloadTask  onError  url = $url"
                            }
                        }
                        // A success status is emitted here, so CacheStatusHandler marks this url
                        // as cached in statusByUrl.
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            subscriber.onNext(SvgaItemStatus(url, true))
                            subscriber.onCompleted()
                            logDebug(getLogTag()) {
                                "getObservableDownloadTask  onComplete  url = $url"
                            }
                        }
                    })
                }
            }).subscribeOn(
                AndroidSchedulers.from(HandlerFactory.getLooper(3))
            )
        }
    }

    /**
     * Runs on the main thread for each result: success sets status 2 and tells every listener;
     * failure sets status 1, which the completion block then counts.
     */
    private object CacheStatusHandler : Action1<SvgaItemStatus> {
        override fun call(status: SvgaItemStatus) {
            if (status.svgDrawableStatus) {
                logInfo(getLogTag()) { "cache success url = ${status.url}" }
                GiftSvgaCache.statusByUrl[status.url] = 2
                for(cacheEventListener in cacheListeners) {
                    cacheEventListener?.onCacheReady(status.url)
                }
            }else{
                GiftSvgaCache.statusByUrl[status.url] = 1
            }
        }
    }

    /**
     * A stream error ends the round without the completion block, so no retry is scheduled and
     * retryFailed is left as it was.
     */
    private object CacheErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable?) {
            logError(getLogTag(), e) { "cacheSvgaList error" }
        }
    }

    /**
     * Starts a fresh retry budget: the new maximum applies, retryTime returns to 1, and the stored
     * gift list is fetched again.
     */
    fun retryCache(maxRetryTimes: Int) {
        GiftSvgaCache.maxRetryTimes = maxRetryTimes
        GiftSvgaCache.retryTime = 1
        GiftSvgaCache.retryFailed = false
        // Pass a copy: cacheGiftSvgas clears pendingGifts before refilling it
        GiftSvgaCache.cacheGiftSvgas(ArrayList(GiftSvgaCache.pendingGifts))
        // cacheGiftSvgas refills pendingGifts synchronously, so this logs the same gifts.
        logDebug(getLogTag()) { "retryCache $pendingGifts" }
    }

    /**
     * Returns null for a url never attempted, 1 after a failure and 2 once cached.
     */
    fun getSvgaStatus(url: String): Int? {
        val result = statusByUrl.get(url)
        logDebug(getLogTag()) { "getGiftItemSvgaStatus $result  url = $url" }
        return result
    }

    fun addCacheEventListener(listener: CacheEventListener?) {
        // contains compares with equals, so the same listener, or null, is stored at most once.
        if(!cacheListeners.contains(listener)) {
            cacheListeners.add(listener)
            logDebug(getLogTag()) { "addCacheEventListener ${cacheListeners} " }
        }
    }

    fun removeCacheEventListener(listener: CacheEventListener?) {
        // Removes the first equal entry; an unknown listener leaves the list unchanged.
        cacheListeners.remove(listener)
        logDebug(getLogTag()) { "addCacheEventListener ${cacheListeners} " }
    }

    // More available memory allows more drawables to stay in the memory cache
    fun updateCacheMaxSize() {
        // The ranges overlap and when takes the first match. So 500000000 gives 2, 500000001
        // through 2000000000 give 4, larger values give 8, and negatives fall to else and give 2.
        // For example, 1000000000 gives 4.
        memoryCache.mMaxCacheSize = when(getAvailMemory()) {
            in 0L..500000000L -> 2
            in 2L..2000000000L -> 4
            in 2000000000L..Long.MAX_VALUE -> 8
            else -> 2
        }
        logInfo(getLogTag()) { "setCacheMaxSize ${memoryCache.mMaxCacheSize} " }
    }

    // Debug builds log with BLog.d; otherwise BLog.i when levels 4 and 3 are enabled
    private fun logDebug(tag: String, message: () -> String) {
        // The message lambda is evaluated only inside a branch that logs, so disabled levels build
        // no string.
        if (LiveLog.isForceLog()) {
            BLog.d(tag, buildLogMessage(message))
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message))
        }
    }

    private fun logInfo(tag: String, message: () -> String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message))
        }
    }

    private fun logError(tag: String, throwable: Throwable? = null, message: () -> String) {
        // Errors log only when level 1 is enabled; a throwable, when given, is passed on to
        // BLog.e.
        if (LiveLog.isLevelEnabled(1)) {
            if (throwable == null) {
                BLog.e(tag, buildLogMessage(message))
            } else {
                BLog.e(tag, buildLogMessage(message), throwable)
            }
        }
    }

    // A failing message builder is logged and replaced by an empty message
    private fun buildLogMessage(message: () -> String): String {
        // Only Exception is caught, so an Error thrown by the builder still propagates.
        val text: String? = try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        return text ?: ""
    }

    private object NoopMessageCallback : Handler.Callback {
        override fun handleMessage(message: Message) = true
    }

}
