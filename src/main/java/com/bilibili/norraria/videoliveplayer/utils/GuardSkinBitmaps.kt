/*
 * Supplies bitmaps and color strings for guard skins, mostly looked up by key in
 * LivePreResourceCacheHelper and given only for skin or character ids 2 and 3, while other ids
 * give null. getGuardBitmap falls back to bundled border drawables when no preloaded image exists.
 * The tab and list observables crop one list background into a top and a bottom strip through
 * loadScaledBitmap, which caches each result in guardCacheManager, does the work on a
 * HandlerFactory looper and delivers on the main thread.
 */
package com.bilibili.norraria.videoliveplayer.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.player.BitmapUtil
import app.player.DensityUtils2
import app.player.HandlerFactory
import app.player.ResourceIds6
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache.CacheHelperManagerV3
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * 大航海皮肤位图工具类
 */
object GuardSkinBitmaps {
    // 大航海等级相关
    val guardSizePx: Int = DensityUtils2.dp2px(BiliContext.getApplication(), 36f) // 36dp -> px
    /**
     * Indexed by gameId - 1, so gameIds 1, 2 and 3 pick these entries in order.
     */
    private val guardBorderIcons: IntArray = intArrayOf(
            ResourceIds6.Drawable2.ic_live_guard_governor_border_v2,
            ResourceIds6.Drawable2.ic_live_guard_commander_border_v2,
            ResourceIds6.Drawable2.ic_live_guard_captain_border_v2
    )


    /**
     * Created on first access, and the application must be available by then or the !! throws.
     */
    val guardCacheManager: CacheHelperManagerV3 by lazy {
        CacheHelperManagerV3.Companion.create(BiliContext.getApplication()!!, "liveGuardSkin")
    }

    fun getGuardBitmap(isNapaLiveSkin: Int, gameId: Int, resources: Resources): Bitmap? {
        var bitmap: Bitmap? = null
        // Ids outside 1..3 return null without any lookup.
        if (gameId >= 1 && gameId <= 3) {
            // Skins 2 and 3 look up guard_<gameId>_<skin>, so gameId 2 with skin 3 reads
            // guard_2_3, and any other skin goes straight to the bundled border.
            when (isNapaLiveSkin) {
                2 -> when(gameId) {
                    1 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_1_2")
                    2 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_2_2")
                    3 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_3_2")
                }
                3 -> when(gameId) {
                    1 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_1_3")
                    2 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_2_3")
                    3 -> bitmap = LivePreResourceCacheHelper.instance.getGuardResourceByKey("guard_3_3")
                }
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, guardBorderIcons[gameId - 1])
            }
        }
        return bitmap
    }

    fun getListBackground(isNapaLiveSkin: Int, width: Int, height: Int): Bitmap? {
        val origin = when (isNapaLiveSkin) {
            2 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("list_bg_2")
            3 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("list_bg_3")
            else -> null
        }
        // A missing image or a non-positive size gives null, and otherwise the image and the
        // target size go to cropToAspectRatio.
        return if (origin != null && width > 0 && height > 0) BitmapUtil.cropToAspectRatio(origin, width, height) else null
    }

    /**
     * characterId is passed to getListBackground as the skin id, and the cropped result is cached
     * under cacheKey, so a later call with the same key skips the crop.
     */
    fun loadScaledBitmap(cacheKey: String, characterId: Int, width: Int, height: Int,
            heightRatio: Float, fromTop: Boolean): Observable<Bitmap> {
        return Observable.create<Bitmap> { subscriber ->
            val cached = guardCacheManager.getBitmap(cacheKey)
            if (cached != null) {
                subscriber.onNext(cached)
                subscriber.onCompleted()
            } else {
                val origin = getListBackground(characterId, width, height)
                // A missing background emits null instead of an error, so subscribers must handle
                // a null bitmap.
                if (origin == null) {
                    subscriber.onNext(null)
                } else {
                    val scaled = BitmapUtil.cropByRatio(origin, heightRatio, fromTop)
                    guardCacheManager.putBitmap(cacheKey, scaled)
                    subscriber.onNext(scaled)
                }
                subscriber.onCompleted()
            }
        }
            .subscribeOn(AndroidSchedulers.from(HandlerFactory.getLooper(3)))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTabBitmapObservable(characterId: Int, width: Int, height: Int): Observable<Bitmap> {
        return if (width > 0 && height > 0) {
            // The tab strip takes a guardSizePx share of the height with fromTop true: with
            // guardSizePx 108 and height 360 the ratio is 0.3.
            val heightRatio = guardSizePx.toFloat() / height
            // Size and id are part of the key so views of different sizes never share a cached
            // crop.
            val cacheKey = "guardTab_${width}_${height}_$characterId"
            loadScaledBitmap(cacheKey, characterId, width, height, heightRatio, true)
        } else {
            // Non-positive sizes emit a single null on the subscribing thread, with no scheduler
            // switch.
            Observable.create { it.onNext(null) }
        }
    }

    fun getListBitmapObservable(characterId: Int, width: Int, height: Int): Observable<Bitmap> {
        return if (width > 0 && height > 0) {
            // The list takes the remaining share with fromTop false: height 360 and guardSizePx
            // 108 give (360 - 108) / 360 = 0.7, so the tab and list ratios sum to 1.
            val heightRatio = (height - guardSizePx).toFloat() / height
            val cacheKey = "guardList_${width}_${height}_$characterId"
            loadScaledBitmap(cacheKey, characterId, width, height, heightRatio, false)
        } else {
            Observable.create { it.onNext(null) }
        }
    }

    /**
     * 菱形
     */
    fun getRhombusBitmap(characterId: Int): Bitmap? {
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("rhombus_2")
            3 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("rhombus_3")
            else -> null
        }
    }

    /**
     * 购买大航海按钮上的图片
     */
    fun getBuyGuardBitmap(characterId: Int): Bitmap? {
        // The image keeps its full width but only the top 44dp, and Bitmap.createBitmap throws if
        // the source is shorter than that height in pixels.
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("buy_guard_2")
            3 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("buy_guard_3")
            else -> null
        }?.let { Bitmap.createBitmap(it, 0, 0, it.width, DensityUtils2.dp2px(BiliContext.getApplication(), 44f)) }
    }

    fun getDialogBackground(characterId: Int): Bitmap? {
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("dialog_bg_2")
            3 -> LivePreResourceCacheHelper.instance.getGuardResourceByKey("dialog_bg_3")
            else -> null
        }
    }

    /**
     * Colors are returned as the bean's strings, and parsing is left to the caller.
     */
    fun getHighlightColor(characterId: Int): String? {
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorHighlight2
            3 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorHighlight3
            else -> null
        }
    }

    fun getMinorColor(characterId: Int): String? {
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorMinor2
            3 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorMinor3
            else -> null
        }
    }

    fun getNameColor(characterId: Int): String? {
        return when(characterId) {
            2 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorName2
            3 -> LivePreResourceCacheHelper.instance.guardResourceBean.colorName3
            else -> null
        }
    }
}
