/*
 * Keeps a live room's skin in step with the server and turns the current skin into bitmaps that
 * the room's views read. A skin arrives either from the room's initial info through changeSkin, or
 * from a SkinMsgEvent on the room's event stream, which first records the id and end time and,
 * after a random delay, fetches the full config through onSkinInfo. Both paths take the skin from
 * SkinCacheManager when it is cached; otherwise they start a download, and the registered
 * loadListener applies the skin once its url finishes. A countdown to the skin's end time then
 * clears it, and applySkinItem publishes every result, including null, through skinLiveValue.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.skin

import android.arch.lifecycle.Observer
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.support.annotation.ColorInt
import app.player.BitmapUtil
import app.player.DensityUtils2
import app.player.DisplayUtils
import com.bilibili.norraria.videoliveplayer.ui.live.base.logD
import com.bilibili.norraria.videoliveplayer.ui.live.base.logE
import com.bilibili.norraria.videoliveplayer.ui.live.base.logI
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomSkinInfo
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinItem
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinMsg
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SkinMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.utils.RandomUtils
import com.bilibili.okretro.ApiCallback
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Holds skin state for one room; skinInfo is the active skin's metadata, and skinItem is the
 * decoded package applied from it, which stays null while it downloads or after it fails.
 */
class LiveRoomSkinViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    override val logTag = "LiveRoomSkinViewModel"

    private var skinItem: NorraRiaSkinItem? = null

    private var skinInfo: NorraRiaRoomSkinInfo? = null

    /**
     * These four bitmaps are rebuilt by applySkinItem and recycled in onCleared, so a reader must
     * not keep one after the view model is cleared.
     */
    var tabTopBitmap: Bitmap? = null
        private set
    var tabBottomBitmap: Bitmap? = null
        private set
    var danmuBitmap: Bitmap? = null
        private set
    var verticalBitmap: Bitmap? = null
        private set

    /**
     * Each timer subscription is kept so that a new skin, an end message or onCleared can cancel
     * it.
     */
    private var countDownSubscription: Subscription? = null

    private var delaySubscription: Subscription? = null

    /**
     * The screen width in pixels is the target width when the tab and input images are cropped.
     */
    val screenWidth by lazy(LazyThreadSafetyMode.NONE) {
        DisplayUtils.getScreenWidth(BiliContext.application())
    }

    /**
     * This is the combined pixel height of the tab bar and the user bar, which one skin image
     * covers.
     */
    private val mTabAndUserHeight by lazy(LazyThreadSafetyMode.NONE) {
        DensityUtils2.dp2px(BiliContext.application(), 104)
    }

    /**
     * The two ratios add up to 1, so the top and bottom crops together use the whole height of the
     * tab image.
     */
    private val mTabBarRatio by lazy(LazyThreadSafetyMode.NONE) {
        0.34615386f
    }
    private val mUserBarRatio by lazy(LazyThreadSafetyMode.NONE) {
        0.65384614f
    }

    /**
     * The danmu image is cropped to the screen width by this height.
     */
    private val mInputHeight by lazy(LazyThreadSafetyMode.NONE) {
        DensityUtils2.dp2px(BiliContext.application(), 49)
    }

    /**
     * Observers get the applied skin item, or null when no skin is active or the bitmaps could not
     * be built.
     */
    val skinLiveValue = SafeMutableLiveData<NorraRiaSkinItem>("LiveRoomSkinViewModel_skinInfo")

    override fun onCleared() {
        super.onCleared()
        // The timers are cancelled first so that no callback calls applySkinItem on bitmaps that
        // are about to be recycled.
        countDownSubscription?.unsubscribe()
        delaySubscription?.unsubscribe()
        SkinCacheManager.removeSkinCallback(loadListener)
        danmuBitmap?.recycle()
        tabBottomBitmap?.recycle()
        tabTopBitmap?.recycle()
        verticalBitmap?.recycle()
    }

    /**
     * A download finishing for an older or different skin is ignored; only the url of the current
     * skinInfo config is applied.
     */
    private val loadListener: ResultListener = object : ResultListener {
        override fun onResult(url: String) {

            logI(logTag) {
                "onLoadSuccess url : $url, currentUrl: ${skinInfo?.norraRiaSkinConfig?.url}"
            }

            if (url == skinInfo?.norraRiaSkinConfig?.url) {
                applySkinItem(SkinCacheManager.getSkinItem(url))
            }
        }
    }

    init {
        // Each time the room's initial info changes, the current skin is applied and the full skin
        // list is then preloaded into the cache.
        roomData.roomInitInfo.observe(this, "LiveRoomSkinViewModel",
                object : Observer<NorraRiaRoomEssentialInfo> {
                    override fun onChanged(info: NorraRiaRoomEssentialInfo?) {
                        roomData.roomInfo?.skinInfo?.run {
                            changeSkin(this)
                            loadSkinListFromServer()
                            logD(logTag) { "loadCurrentSkin success id: $id" }
                            logD(logTag) { "loadCurrentSkin start" }
                        }
                    }
                })

        // Only SkinMsgEvent items are taken from the shared room subject; an error is logged, and
        // after it RxJava delivers no further events to this subscriber.
        roomData.mainRxData
                .subject
                .filter { SkinMsgEvent::class.java.isInstance(it) }
                .cast(SkinMsgEvent::class.java)
                .subscribe({
                    val skinMsg = it.skinMsg

                    handleSkinMsg(it.skinMsg)

                    logI(logTag) { "receive SKin MSg id: ${skinMsg.skinId} status: ${skinMsg.status}" }
                }, { e ->
                    logE("mainRxData") {
                        "handle ${SkinMsgEvent::class.java.simpleName} onerror:${e.message}"
                    }
                })

        // Registering here means every download finished by SkinCacheManager reaches loadListener
        // until onCleared removes it.
        SkinCacheManager.addSkinCallback(loadListener)
    }

    /**
     * Status 0 ends a skin and status 1 starts one; any other status is ignored, and a start
     * message without a scatter range does nothing.
     */
    private fun handleSkinMsg(skinMsg: NorraRiaSkinMsg) {
        if (skinMsg.status == 0) {
            onSkinEnd(skinMsg)
            logD(logTag) {
                "handleLiveSkinEvent onSKinEnd id:${skinMsg.skinId}"
            }
        } else if (skinMsg.status == 1) {
            val scatter = skinMsg.scatter

            logD(logTag) {
                "handleLiveSkinEvent prepare change id:${skinMsg.skinId}"
            }

            if (scatter != null) {
                // The delay in seconds is drawn from the scatter range, so with min 0 and max 30
                // the config request runs after some delay in that range; a negative draw skips
                // the message completely.
                val intInRandom = RandomUtils.randomIntInRange(scatter.min, scatter.max)
                if (intInRandom < 0) {
                    logE(logTag) {
                        "skin count time < 0"
                    }
                } else {
                    // The id and end time are recorded right away, so onSkinInfo can check the
                    // fetched config against this id once the delay has passed.
                    onSkinComeMsg(skinMsg)
                    logD(logTag) {
                        "handleLiveSkinEvent start change delay: $intInRandom "
                    }
                    // This field is overwritten without cancelling any earlier delay, so each
                    // pending delay still fires its own getSkinInfo call.
                    delaySubscription = Observable.timer(intInRandom.toLong(), TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                LiveApiClient.getInstance()
                                        .getSkinInfo(skinMsg.skinId, object : ApiCallback<NorraRiaRoomSkinInfo>() {
                                            override fun onError(t: Throwable) {
                                                logE(logTag, t) {
                                                    "getSkinInfo error"
                                                }
                                            }

                                            override fun onSuccess(info: NorraRiaRoomSkinInfo?) {
                                                info?.let { onSkinInfo(it) }
                                            }
                                        })

                            }, {
                                logE(logTag, it) {
                                    "handleLiveSkinEvent delay error"
                                }
                            })
                }
            }
        }
    }

    /**
     * Every item of the fetched list goes to the cache for preloading, with retryCount set to 1
     * first; the result does not change the current skin.
     */
    private fun loadSkinListFromServer() {
        LiveApiClient.getInstance().getSkinList(object : ApiCallback<List<NorraRiaRoomSkinInfo>>() {
            override fun onError(t: Throwable) {
                logE(logTag, t) {
                    "roomId = ${roomData.getRoomId()}"
                }
            }

            override fun onSuccess(result: List<NorraRiaRoomSkinInfo>?) {
                logD(logTag) {

                    "loadSkinList success start cache size: ${result?.size ?: 0}"
                }
                result?.let {
                    SkinCacheManager.retryCount = 1
                    SkinCacheManager.preloadSkins(it)
                }
            }
        })
    }

    /**
     * The bitmaps for the current screen mode are built from the item's files. If any step throws,
     * the bitmaps that mode needs are set to null, the cached package is removed, skinItem becomes
     * null, and null is published. If item is null, no bitmap is rebuilt and null is published.
     */
    private fun applySkinItem(item: NorraRiaSkinItem?) {
        skinItem = item
        try {
            skinItem?.run {
                logD(logTag) {
                    "change skin info id:${item?.url}"
                }

                // Vertical fullscreen needs only the vertical background, and every other mode
                // needs the tab bitmaps and the danmu bitmap, so switching modes requires a new
                // call.
                when (getScreenMode()) {
                    PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                        verticalBitmap = SkinCacheManager.getSkinBitmap(this.url, this.verticalDrawable)
                        logD(logTag) {
                            "change skin  is VERTICAL_FULLSCREEN"
                        }
                    }
                    else -> {
                        // When split tab bitmaps are already cached for this url, the crop and
                        // split below are skipped; otherwise the result is saved under the url for
                        // the next call.
                        if (SkinCacheManager.isSkinCached(url)) {
                            tabTopBitmap = SkinCacheManager.getSkinBitmap(url, "LIVE_ROOM_TOP_TAB")
                            tabBottomBitmap = SkinCacheManager.getSkinBitmap(url, "LIVE_ROOM_BOOTOM_TAB")

                            logD(logTag) {
                                "change skin  is not VERTICAL_FULLSCREEN  hasTabBitmap cache"
                            }
                        } else {
                            // The tab image is cropped to the aspect ratio of screenWidth by
                            // mTabAndUserHeight before it is split.
                            val tabBitmap = BitmapUtil.cropToAspectRatio(
                                    SkinCacheManager.getSkinBitmap(url, this.tabDrawable),
                                    screenWidth,
                                    mTabAndUserHeight)

                            // One image covers tab bar and user bar; split it by their height ratio
                            tabTopBitmap = BitmapUtil.cropByRatio(tabBitmap, mTabBarRatio, true)
                            tabBottomBitmap = BitmapUtil.cropByRatio(tabBitmap, mUserBarRatio, false)

                            SkinCacheManager.saveTabBitmaps(url, tabTopBitmap, tabBottomBitmap)


                            logD(logTag) {
                                "change skin  is not VERTICAL_FULLSCREEN  clip tabBitmap"
                            }
                        }


                        // The danmu input background is cropped to the aspect ratio of the screen
                        // width by mInputHeight.
                        danmuBitmap = BitmapUtil.cropToAspectRatio(
                                SkinCacheManager.getSkinBitmap(url, this.danmuDrawable),
                                screenWidth,
                                mInputHeight)

                        logD(logTag) {
                            "change skin  is not VERTICAL_FULLSCREEN"
                        }

                    }
                }
            }
        } catch (e: Exception) {
            logE(logTag, e) {
                "get bitmap error"
            }
            // The bitmaps are cleared so that the check below treats a failed build as a missing
            // skin.
            verticalBitmap = null
            tabTopBitmap = null
            tabBottomBitmap = null
        }


        // A skin with a missing required bitmap is treated as broken, so its cache entry is
        // dropped and a later attempt has to download it again.
        when (getScreenMode()) {
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                if (verticalBitmap == null) {
                    SkinCacheManager.removeSkinCache(item?.url)
                    skinItem = null
                }
            }
            else -> {
                if (tabTopBitmap == null || tabBottomBitmap == null) {
                    SkinCacheManager.removeSkinCache(item?.url)
                    skinItem = null
                }
            }
        }

        // The update is posted through the SafeMutableLiveData wrapper, which publishes null as
        // well, so observers can remove the skin.
        skinLiveValue.setValueSafely(skinItem)
    }


    /**
     * A skin that has already expired is rejected without changing the current state. A valid skin
     * replaces skinInfo, and its countdown starts only when it carries a config.
     */
    fun changeSkin(norraRiaSkin: NorraRiaRoomSkinInfo) {
        if (norraRiaSkin.endTime <= norraRiaSkin.currentTime) {
            logI(logTag) {
                "changeSkin  but  endTime <= currentTime"
            }
            return
        }

        skinInfo = norraRiaSkin

        skinInfo?.run {
            this.norraRiaSkinConfig?.run {
                val skinItem = SkinCacheManager.getSkinItem(this.url)
                if (skinItem != null) {
                    applySkinItem(skinItem)
                    logD(logTag) {
                        "changeSkin has cache id: ${norraRiaSkin.id}"
                    }
                } else {
                    // The download result comes back asynchronously through loadListener, which
                    // applies the skin only if this url is still the current one.
                    SkinCacheManager.downloadSkin(this.url, this.md5)
                    logD(logTag) {
                        "changeSkin no cache start downLoad id: ${norraRiaSkin.id}"
                    }
                }


                startCountDown(norraRiaSkin)
            }
        }
    }

    /**
     * Any earlier countdown is cancelled, so only the latest skin's end time counts. With endTime
     * 1000 and currentTime 940, the skin is cleared after 60 seconds, and the times are treated as
     * seconds.
     */
    private fun startCountDown(info: NorraRiaRoomSkinInfo) {
        countDownSubscription?.unsubscribe()
        val time = info.endTime - info.currentTime

        logD(logTag) {
            "startCountDownTime id:${info.id}  time: $time"
        }

        countDownSubscription = Observable.timer(time.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // When the countdown ends, both fields are cleared, and applySkinItem
                            // then publishes null.
                            skinItem = null
                            skinInfo = null
                            applySkinItem(skinItem)
                            logD(logTag) {
                                "startCountDownTime end"
                            }
                        }, {
                    logE(logTag, it) {
                        "startCountDownTime error"
                    }
                })

    }


    /**
     * This gives skinInfo the id and the time window of the message but no config, so loadListener
     * cannot match any url until onSkinInfo fills the config in.
     */
    private fun onSkinComeMsg(skinMsg: NorraRiaSkinMsg) {
        if (skinMsg.endTime <= skinMsg.currentTime) {
            logI(logTag) {
                "onSkinComeMsg but endTime <= currentTime "
            }
            return
        }

        val skin = NorraRiaRoomSkinInfo()
        skin.id = skinMsg.skinId
        skin.currentTime = skinMsg.currentTime
        skin.endTime = skinMsg.endTime

        skinInfo = skin

        startCountDown(skin)

        logD(logTag) {
            "onSkinComeMsg startCountDownTime "
        }
    }


    /**
     * The fetched config is accepted only when its id matches the pending skinInfo, which guards
     * against a later message or an ended skin. Without a pending skin, or without a config,
     * nothing happens.
     */
    fun onSkinInfo(data: NorraRiaRoomSkinInfo) {

        skinInfo?.run {
            if (id != data.id) {
                logD(logTag) {
                    "onSkinInfo  but not same id return"
                }
                return
            }

            if (data.norraRiaSkinConfig == null) {
                return
            }

            // The config is copied into the existing skinInfo and the object is not replaced, so
            // the countdown already started for it stays valid.
            norraRiaSkinConfig = data.norraRiaSkinConfig

            norraRiaSkinConfig?.run {
                SkinCacheManager.getSkinItem(this.url)?.let {
                    applySkinItem(it)
                    logI(logTag) {
                        "SkinCacheManagerV3 getSkinItem is not null url: ${this.url}"
                    }
                } ?: run {
                    SkinCacheManager.downloadSkin(this.url, this.md5)
                    logI(logTag) {
                        "SkinCacheManagerV3 getSkinItem is null url: ${this.url}"
                    }
                }
            }
        }
    }

    /**
     * An end message clears the skin only when its id matches the active one; an end message for
     * an older skin does not stop the current countdown.
     */
    private fun onSkinEnd(skinMsg: NorraRiaSkinMsg) {
        logD(logTag) {
            "onSkinEnd id: ${skinMsg.skinId}"
        }

        val skinId = skinMsg.skinId

        skinInfo?.apply {
            if (skinId == id) {

                countDownSubscription?.unsubscribe()

                skinItem = null

                skinInfo = null

                applySkinItem(skinItem)
            }
        }

    }

    companion object ColorHelper {

        @JvmStatic
        @ColorInt
        fun parseColor(colorStr: String): Int {
            // An empty string gives 0, a fully transparent color. A string without the leading
            // hash gets one added, so "ff0000" is parsed as "#ff0000", and input that is not a
            // valid color throws IllegalArgumentException from Color.parseColor.
            return if (colorStr.isEmpty()) {
                0
            } else if (colorStr.startsWith("#")) {
                Color.parseColor(colorStr)
            } else Color.parseColor("#$colorStr")
        }

        /**
         * ColorStateList uses the first state set that matches, so a selected, checked or pressed
         * view gets activeColor. The empty set at the end matches every state and supplies
         * defaultColor otherwise, so it has to stay last.
         */
        fun createColorStateList(defaultColor: Int, activeColor: Int): ColorStateList {
            val colors = intArrayOf(activeColor, activeColor,
                    activeColor, defaultColor)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = intArrayOf(android.R.attr.state_selected)
            states[1] = intArrayOf(android.R.attr.state_checked)
            states[2] = intArrayOf(android.R.attr.state_pressed)
            states[3] = intArrayOf()
            return ColorStateList(states, colors)
        }
    }
}
