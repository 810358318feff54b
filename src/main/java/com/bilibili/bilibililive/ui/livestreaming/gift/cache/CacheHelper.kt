/*
 * Keeps parsed SVGA animations in a bounded map keyed by URL, so a repeated request reuses the
 * same drawable instead of parsing again. loadVideo answers from the map when it can; otherwise it
 * parses the URL with SVGAParser, stores the result and then reports it through the caller's
 * ParseCallback. The map's bound comes from the device's available memory, and the constructor
 * runs updateCacheSize so the bound is set before any load. The one instance is created lazily by
 * the companion holder.
 */
package com.bilibili.bilibililive.ui.livestreaming.gift.cache

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.NonNull
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

class CacheHelper private constructor() {

    private val cache = MaxCacheLinkedHashMap<String, SVGADrawable>()

    private val urlStates:HashMap<String,Int> = HashMap()

    private var counter = 1

    private var threshold = 3

    /**
     * The callback returns true for every message, so any message posted here counts as handled
     * and nothing else processes it.
     */
    private val handler = Handler(Looper.getMainLooper(), NoOpHandlerCallback)

    private val giftConfigs = java.util.ArrayList<NorraRiaGiftConfig>()

    private val pending = ArrayList<Any>()

    /**
     * The URL constructor can throw only on a cache miss; a cached hit returns without ever
     * checking the string.
     */
    @Throws(MalformedURLException::class)
    fun loadVideo(url: String, parseCallback: ParseCallback) {
        val cacheDrawable = cache.get(url)
        if (cacheDrawable != null) {
            parseCallback.onSuccess(cacheDrawable)
        } else {
            val parser = SVGAParser(BiliContext.getApplication()!!)
            parser.parse(URL(url), object : SVGAParser.ParseCallback {
                override fun onCacheExist() {}

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // The drawable is read back from the map after the put, so the caller gets the
                    // stored entry and is only notified if that lookup finds it.
                    cache.put(url,SVGADrawable(videoItem))
                    // Records each URL's outcome: 1 after a successful parse and 0 after an error.
                    urlStates.put(url,1)
                    val drawable = cache[url]
                    if (drawable != null) {
                        parseCallback.onSuccess(drawable)
                    }
                }

                override fun onError() {
                    parseCallback.onError()
                    urlStates.put(url,0)

                }
            })
        }
    }

    init {
        updateCacheSize()
    }

    interface ParseCallback {
        fun onError()
        fun onSuccess(drawable: SVGADrawable)
    }

    private object NoOpHandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message) = true
    }

    /**
     * Example: with 1,000,000,000 bytes available, the first range fails and the second matches,
     * so the cache holds 4 entries. With 3,000,000,000 bytes it holds 8. Any value outside the
     * checked ranges keeps the default of 2.
     */
    fun updateCacheSize(){
        var max = 2
        val availableMem = getAvailableMemory()
        if(0L<=availableMem && 500000000L>=availableMem){
            max = 2
        }else if(2<=availableMem && 2000000000L>=availableMem){
            max = 4
        }else if(2000000000L<=availableMem && Long.MAX_VALUE>=availableMem){
            max =8
        }
        cache.setMMaxCacheSize(max)
    }

    fun getAvailableMemory(): Long {
        val app = BiliContext.getApplication()!!
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // availMem is the available system RAM in bytes, as reported by ActivityManager.
        return memoryInfo.availMem
    }

    /**
     * Singleton holder, the instance is created lazily on first access
     */
    companion object {
        /**
         * Singleton instance initialize on first time
         */
        private val instance: CacheHelper by lazy {
            CacheHelper()
        }

        /**
         * Java callers reach the lazy singleton through the static getInstance3 method.
         */
        @JvmStatic
        @get:NonNull
        @get:JvmName("getInstance3")
        val getInstance3:CacheHelper
        get() = instance
    }

}
