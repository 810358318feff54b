/*
 * Queues and plays full-screen SVGA animations for a live room, one at a time. Guard, governor,
 * gift and boss animations arrive from the room's Rx subjects or LiveData. They are filtered and
 * then appended to one of two FIFO queues. When an item is picked, the owner queue (items for the
 * current user's uid) is checked before the common queue. The isAnimating flag gates playback: the
 * next item starts only when idle, or when onSvgaAnimationFinish, onGuardAnimationEnd or a
 * load-error path calls showSvgaAnimationIfNeed with showNext. Results reach the view through
 * showAnimationData, guardAnimationData and cancelCommonAnimation.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation

import android.arch.lifecycle.Observer
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BossAnimEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyMessage
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LevelEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SendGiftEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SvgaAnimEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.UserIdEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReport
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache.GiftSvgaCache
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity.PropItemV3
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.player.LiveLog
import tv.danmaku.android.log.BLog
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileInputStream
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Each queued LiveRoomAnimation carries a type code (see playAnimation) and a uid in mId.
 * Depending on the type, it also carries a gift id or, for type 6, a boss type string.
 */
class LiveRoomAnimViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    override val logTag: String
        get() = "LiveRoomAnimViewModel"

    /**
     * Set when an item is taken for playback and cleared only when a dequeue finds both queues
     * empty. A successful play does not reset it, so the next item waits for a finish callback
     * that passes showNext = true.
     */
    private var isAnimating = false

    /**
     * Emits the loaded drawable paired with whether it belongs to the current user; boss
     * animations always pair false.
     */
    val showAnimationData = SafeMutableLiveData<Pair<SVGADrawable, Boolean>>("LiveRoomAnimViewModel_showAnimationData")
    /**
     * Set to true to ask the view to stop a common animation, either when gifts are shielded or
     * when an owner item is queued while something is already playing.
     */
    val cancelCommonAnimation = SafeMutableLiveData<Boolean>("LiveRoomAnimViewModel_cancelCommonAnimation")
    /**
     * Carries the guard type 1, 2 or 3 for the view to play; the view reports the end through
     * onGuardAnimationEnd.
     */
    val guardAnimationData = SafeMutableLiveData<Int>("LiveRoomAnimViewModel_showGuardAnimation")

    /**
     * Both queues are synchronized lists because the mainRxData handlers add to them on the
     * emitting thread, with no observeOn.
     */
    private val animationList = Collections.synchronizedList(ArrayList<LiveRoomAnimation>())
    private val ownerAnimationList = Collections.synchronizedList(ArrayList<LiveRoomAnimation>())
    /**
     * LazyThreadSafetyMode.NONE adds no synchronization on first access; the initial value true
     * means boss animations are accepted.
     */
    private val bossAnimNeedShowDelegate = lazy(LazyThreadSafetyMode.NONE) {
        DefaultValueLiveData(true, "LiveRoomAnimViewModel_bossAnimNeedShow")
    }

    /**
     * Read by the boss handler after filtering; when false, boss events are dropped without being
     * queued.
     */
    val bossAnimNeedShow: DefaultValueLiveData<Boolean> by bossAnimNeedShowDelegate

    init {
        // There is no observeOn here, so handleSendGift enqueues and may start playback on
        // whatever thread the subject emits on.
        this.roomData.mainRxData.subject
                .filter { SendGiftEvent::class.java.isInstance(it) }
                .cast(SendGiftEvent::class.java)
                .subscribe({
                    handleSendGift(it.sendGift)
                    logi {
                        "onSendGiftSuccess , gift id: ${it.sendGift.mGiftId}"
                    }
                }, {
                    // Errors are logged only when LiveLog reports level 1 enabled. Building the
                    // message is wrapped so that a failure there is logged on its own and an empty
                    // string is logged in its place.
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "handle ${SendGiftEvent::class.java.simpleName} onerror:${it.message}"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e("mainRxData", message ?: "")
                    }
                })

        // SVGA events are checked against shield state and queue size before the backpressure
        // stage, then delivered on the main thread. onBackpressureDrop discards events arriving
        // while downstream has no pending demand and logs their gift id.
        roomData.serializedRxData.subject
                .filter { SvgaAnimEvent::class.java.isInstance(it) }
                .cast(SvgaAnimEvent::class.java)
                .filter { canShowSvga(it.propItem.userId, it.propItem.giftId) }
                .onBackpressureDrop {
                    logi {
                        "Backpressure  drop it id: ${it.propItem.giftId}"
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each event becomes a type-5 item on the owner or common queue, chosen by
                    // uid. Passing isOwner lets an owner gift request cancelling a common
                    // animation that is already playing.
                    if (isOwner(it.propItem.userId)) {
                        ownerAnimationList.add(LiveRoomAnimation(5, it.propItem.userId, it.propItem.giftId))
                    } else {
                        animationList.add(LiveRoomAnimation(5, it.propItem.userId, it.propItem.giftId))
                    }
                    showSvgaAnimationIfNeed(isOwner(it.propItem.userId))
                    logi {
                        "receive svga userId: ${it.propItem.userId}  giftId: ${it.propItem.giftId}"
                    }
                }, {
                    loge(it) {
                        "receive gift SVGA error"
                    }
                })
        // Boss events carry no uid, so they are checked only against shield state and the common
        // queue's size.
        roomData.serializedRxData.subject
                .filter { BossAnimEvent::class.java.isInstance(it) }
                .cast(BossAnimEvent::class.java)
                .filter { canShowBossAnimation() }
                .onBackpressureDrop {
                    logi {
                        "Backpressure  drop it boss animtion giftType:${it.propItem.giftType} "
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (bossAnimNeedShow.value) {
                        // Inserted at the head of the common queue so it plays before other common
                        // items; any waiting owner items still come first.
                        animationList.add(0, LiveRoomAnimation(6, mBossType = it.propItem.giftType))
                        showSvgaAnimationIfNeed()
                    }
                    logi {
                        "receive boss svga  giftType:${it.propItem.giftType}"
                    }
                }, {
                    loge(it) {
                        "receive boss gift SVGA error"
                    }
                })

        // Only a true value acts: shielding clears the common queue and requests cancellation.
        // Turning shielding off restores nothing.
        roomData.shieldGift.observe(this, "LiveRoomAnimViewModel", Observer<Boolean> {
            it?.let {
                changeGiftVisible(it)
                logi {
                    "shieldGift change value : $it"
                }
            }
        })
        // Each non-null room info emission re-reads roomParam. If the purchase fields are
        // unchanged, a repeated emission queues the purchase animations again.
        roomData.roomInitInfo.observe(this, "LiveRoomAnimViewModel", Observer<NorraRiaRoomEssentialInfo> {
            it?.let {
                showGuardAnimationIfNeed()
                logi {
                    "showGuardAnimationIfNeed"
                }
            }
        })
        // Governor events are routed by uid to the owner or common queue.
        this.roomData.mainRxData.subject
                .filter { UserIdEvent::class.java.isInstance(it) }
                .cast(UserIdEvent::class.java)
                .subscribe({
                    showGovernorAnimation(it.uid)
                    logi {
                        "onGovernorShowAnimation uid: ${it.uid}"
                    }
                }, {
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "handle ${UserIdEvent::class.java.simpleName} onerror:${it.message}"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e("mainRxData", message ?: "")
                    }
                })
        // Guard level events always go to the owner queue under the current user's uid.
        this.roomData.mainRxData.subject
                .filter { LevelEvent::class.java.isInstance(it) }
                .cast(LevelEvent::class.java)
                .subscribe({
                    addGuardAnimation(it.level)
                    logi {
                        "onGuardShowAnimation level: ${it.level}"
                    }
                }, {
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "handle ${LevelEvent::class.java.simpleName} onerror:${it.message}"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.e("mainRxData", message ?: "")
                    }
                })
    }

    private fun showGuardAnimationIfNeed() {
        val param = roomData.roomParam
        logi {
            "showGuardAnimationIfNeed check param guardProductId: ${param.guardProductId}, guardPurchaseLevel: ${param.guardPurchaseLevel}, guardPurchaseMonth: ${param.guardPurchaseMonth} "
        }
        // All three purchase fields must be set: a non-empty product id, a non-zero level and a
        // positive month count. For example, level 1 with 3 months queues one type-1 item followed
        // by three type-4 items, four in all.
        if (param.guardProductId.isNotEmpty() && param.guardPurchaseLevel != 0 && param.guardPurchaseMonth > 0) {
            ownerAnimationList.add(LiveRoomAnimation(param.guardPurchaseLevel, getUid(roomData)))
            // level 1 also queues one governor animation per purchased month
            if (param.guardPurchaseLevel == 1) {
                for (i in 0 until param.guardPurchaseMonth) {
                    ownerAnimationList.add(LiveRoomAnimation(4, getUid(roomData)))
                }
                showSvgaAnimationIfNeed(isOwner = true)
            }
        }
    }

    private fun addGuardAnimation(level: Int) {
        logi {
            "onGuardShowAnimation level: $level"
        }
        // The level doubles as the animation type, so levels 1 to 3 reach the guard branch of
        // playAnimation.
        ownerAnimationList.add(LiveRoomAnimation(level, getUid(roomData)))
        showSvgaAnimationIfNeed(isOwner = true)
    }

    private fun showGovernorAnimation(uid: Long) {
        if (isOwner(uid)) {
            ownerAnimationList.add(LiveRoomAnimation(4, uid))
            logi {
                "onGovernorShowAnimation is owner uid: $uid"
            }
        } else {
            animationList.add(LiveRoomAnimation(4, uid))
            logi {
                "onGovernorShowAnimation is not owner uid: $uid"
            }
        }
        // Owner-routed calls can request cancelling a common animation when playback is busy.
        showSvgaAnimationIfNeed(isOwner = isOwner(uid))
    }

    private fun changeGiftVisible(shieldGift: Boolean) {
        logi {
            "onChangeGiftVisible shieldGift: $shieldGift"
        }
        if (shieldGift) {
            // Only the common queue is cleared; owner items stay queued.
            animationList.clear()
            cancelCommonAnimation.setValueSafely(true)
        }
    }

    private fun handleSendGift(gift: NorraRiaSendGift) {
        // A gift with no cached config queues nothing and posts nothing.
        val giftConfig = GiftPropsCache.getGiftConfig(gift.mGiftId)
        logi {
            "onSendGiftSuccess giftConfig effect: ${giftConfig?.mEffect}"
        }
        giftConfig?.let {
            // Effect 2 queues the same animation instance once per gift, so mGiftNum 3 gives three
            // identical owner items played in sequence. A count below 1 queues none, but the
            // playback check still runs.
            if (it.mEffect == 2) {
                val animation = LiveRoomAnimation(5, gift.mUserId, gift.mGiftId)
                for (i in 1..gift.mGiftNum) {
                    ownerAnimationList.add(animation)
                }
                showSvgaAnimationIfNeed(isOwner = true)
            }
        }
        giftConfig?.let {
            // Effect 1 plays no SVGA; instead it posts a danmaku event carrying a styled span
            // built from the gift id and count.
            if (it.mEffect == 1) {
                val item = StyledText().apply {
                    styledText = PropItemV3.buildGiftNumberSpan(gift.mGiftId, gift.mGiftNum)
                }
                postEvent(MessageArgsEvent("LivePlayerEventLiveRoomAppendDrawableDanmaku", item))
            }
        }
    }

    private fun showSvgaAnimationIfNeed(isOwner: Boolean = false, showNext: Boolean = false) {
        logi {
            "showSvgaAnimationIfNeed ifNeedCancel: $isOwner  showNext: $showNext  isAnimating: $isAnimating"
        }
        // Runs when idle, or when showNext forces a move to the next item after a finish or load
        // error. Otherwise, an owner request only asks the view to cancel the common animation,
        // and its own item stays queued.
        if (!isAnimating || showNext) {
            isAnimating = true
            // The owner queue is checked first, so common items play only when no owner item is
            // waiting.
            val animation = when {
                ownerAnimationList.isNotEmpty() -> {
                    logi {
                        "mOwnerAnimationList has data play first "
                    }
                    ownerAnimationList[0].also {
                        ownerAnimationList.removeAt(0)
                    }
                }
                animationList.isNotEmpty() -> {
                    logi {
                        "mAnimationList has data play first "
                    }
                    animationList[0].also {
                        animationList.removeAt(0)
                    }
                }
                else -> null
            }
            animation?.let {
                playAnimation(it)
                logi {
                    "play animation type: ${it.mType} uId: ${it.mId} giftId: ${it.mGiftId}"
                }
            } ?: run {
                // With both queues empty the flag clears, so the next enqueue starts playback at
                // once.
                isAnimating = false
                logi {
                    "animation all over"
                }
            }
        } else {
            // Busy and not advancing: owner callers preempt common animations through the view,
            // while common callers simply wait in their queue.
            if (isOwner) {
                cancelCommonAnimation.setValueSafely(true)
                logi {
                    "cancel common animation"
                }
            }
        }
    }

    // types: 1..3 guard, 4 governor, 5 gift, 6 boss
    private fun playAnimation(b: LiveRoomAnimation) {
        when (b.mType) {
            1, 2, 3 -> {
                guardAnimationData.setValueSafely(b.mType)
                logi {
                    "play guard animation type: ${b.mType}"
                }
            }
            4 -> {
                logi {
                    "play governor animation start"
                }
                // Governor playback waits 20 ms on a timer, then parses the SVGA named by
                // getGovernorAnimationFileName on the main thread. The orientation is therefore
                // read when the timer fires, not when the item was queued.
                Observable.timer(20, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            BiliContext.application()?.run {
                                val parser = SVGAParser(this)
                                parser.parse(getGovernorAnimationFileName(), object : SVGAParser.ParseCallback {
                                    override fun onComplete(videoItem: SVGAVideoEntity) {
                                        showAnimationData.setValueSafely(Pair(SVGADrawable(videoItem), isOwner(b.mId)))
                                        logi {
                                            "play governor animation show view"
                                        }
                                    }

                                    // A parse failure moves on to the next queued item so one bad
                                    // file does not stall the queue.
                                    override fun onError() {
                                        showSvgaAnimationIfNeed(showNext = true)
                                        loge {
                                            "play governor animation onError show next"
                                        }
                                    }

                                    override fun onCacheExist() {
                                    }
                                })
                            }
                        }, {
                            loge(it) {
                                "play governor animation error"
                            }
                        })
            }
            5 -> {
                // The gift config is looked up again at play time; if it is missing, the item is
                // skipped and the next one starts.
                val giftConfig = GiftPropsCache.getGiftConfig(b.mGiftId)
                logi {
                    "play gift animation giftId: ${b.mGiftId} giftConfig: $giftConfig"
                }
                giftConfig?.run {
                    // getSvgaUrl picks mSvgaLand in landscape and mSvgaVertical in every other
                    // mode.
                    loadSvgaComposition(getSvgaUrl(this), {
                        showAnimationData.setValueSafely(Pair(it, isOwner(b.mId)))
                        logi {
                            "play gift animation show view"
                        }
                    }, {
                        showSvgaAnimationIfNeed(showNext = true)
                        loge {
                            "play gift animation  on error show next"
                        }
                    })
                } ?: run {
                    showSvgaAnimationIfNeed(showNext = true)
                }
            }
            6 -> {
                playBossAnimation(b)
            }
        }
    }

    private fun playBossAnimation(b: LiveRoomAnimation) {
        logi {
            "play boss animation start mType:${b.mType} bossType:${b.mBossType}"
        }
        BiliContext.application()?.run {
            val resource = ModResourceClient.getInstance().getResource(this, "live", "liveBossAnimation")
            // Orientation comes from the room's screenMode LiveData and selects the _h or _v file
            // variant.
            val isLandscape = LiveEventReporter.isLandscape(roomData.screenMode.value)
            val file = getBossAnimationFile(resource, b, isLandscape)
            val callback = object : SVGAParser.ParseCallback {
                override fun onCacheExist() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    showAnimationData.setValueSafely(Pair(SVGADrawable(videoItem), false))
                }

                override fun onError() {
                    showSvgaAnimationIfNeed(showNext = true)
                    loge {
                        "play governor animation onError show next"
                    }
                }
            }
            // A found file is reported with flag 1 and parsed from a stream named after the file.
            // A missing file is reported with flag 2, and the queue moves on.
            if (file != null) {
                reportBossResourceStatus(true)
                SVGAParser(this).parse(FileInputStream(file), file.name, callback)
            } else {
                reportBossResourceStatus(false)
                showSvgaAnimationIfNeed(showNext = true)
            }
        }
    }

    private fun reportBossResourceStatus(success: Boolean) {
        // The report combines the current screen status params with the flag: 1 when a file was
        // found, 2 when not.
        val data = buildReport(getScreenStatusParams())
                .addParams("flag", if (success) 1 else 2)
        reportCommonEvent("mecha_resource_status ", data)
    }

    private fun getBossAnimationFile(resource: ModResource, b: LiveRoomAnimation, isLandscape: Boolean): File? {
        // Each known boss type maps to a pair of files, _h for landscape and _v otherwise. For
        // example, medium_level in portrait looks up boss_anim_medium_level_v.svga. Any other type
        // returns null, which the caller treats as a missing resource.
        return when (b.mBossType) {
            "low_level" -> {
                resource.findFile("boss_anim_low_level_h.svga".takeIf { isLandscape }
                        ?: "boss_anim_low_level_v.svga")
            }
            "medium_level" -> {
                resource.findFile("boss_anim_medium_level_h.svga".takeIf { isLandscape }
                        ?: "boss_anim_medium_level_v.svga")
            }
            "high_level" -> {
                resource.findFile("boss_anim_high_level_h.svga".takeIf { isLandscape }
                        ?: "boss_anim_high_level_v.svga")
            }
            else -> {
                logi {
                    "did not match bosstype:${b.mBossType}"
                }
                null
            }
        }
    }

    private fun getGovernorAnimationFileName(): String {
        // Only LANDSCAPE picks the horizontal file; every other mode uses the vertical one.
        return if (getScreenMode() == PlayerScreenMode.LANDSCAPE) {
            "governor_horizontal.svga"
        } else {
            "governor_vertical.svga"
        }
    }

    private fun loadSvgaComposition(url: String, onSuccess: (SVGADrawable) -> Unit, onError: () -> Unit) {
        // Waits 20 ms, then calls GiftSvgaCache.loadSvga on the main thread. If the timer itself
        // errors, it is only logged and neither callback runs.
        Observable.timer(20, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    GiftSvgaCache.loadSvga(url, onSuccess, onError)
                    logi {
                        "get SvgaComposition from SVGACacheHelperV3 "
                    }
                }, {
                    loge {
                        "get SvgaComposition from SVGACacheHelperV3 error"
                    }
                })
    }

    fun isOwner(uid: Long): Boolean {
        // Calls getUid(roomData) on every check, so the result follows the current user id.
        return uid == getUid(roomData)
    }

    private fun canShowSvga(uid: Long, giftId: Long): Boolean {
        // Shielding blocks only other users' gifts; the owner's own gifts still pass.
        if (roomData.shieldGift.value && !isOwner(uid)) {
            logi {
                "receive svga, but shieldGift is true id: $giftId"
            }
            return false
        }

        if (isOwner(uid)) {
            // This filter drops SVGA events once the matching queue holds 100 items. Items added
            // by the guard, governor and send-gift handlers do not pass through this check.
            if (ownerAnimationList.size >= 100) {
                logi {
                    "receive svga, but owner animation list size >= 100 id: $giftId"
                }
                return false
            }
        } else {
            if (animationList.size >= 100) {
                logi {
                    "receive svga, but common animation list size >= 100 id: $giftId"
                }
                return false
            }
        }
        return true
    }

    private fun canShowBossAnimation(): Boolean {
        if (roomData.shieldGift.value) {
            logi {
                "receive boss svga, but shieldGift is true "
            }
            return false
        }
        // Boss items go to the common queue, so only its size is checked.
        if (animationList.size >= 100) {
            logi {
                "receive boss svga, but common animation list size >= 100"
            }
            return false
        }
        return true
    }

    private fun getSvgaUrl(giftConfig: NorraRiaGiftConfig): String {
        return if (getScreenMode() == PlayerScreenMode.LANDSCAPE) {
            giftConfig.mSvgaLand
        } else {
            giftConfig.mSvgaVertical
        }
    }

    fun onSvgaAnimationFinish() {
        // Called by the view when an SVGA drawable finishes; it advances the queue whatever
        // isAnimating holds.
        showSvgaAnimationIfNeed(showNext = true)
        logi {
            "onSvgaAnimationFinish "
        }
    }

    fun onGuardAnimationEnd() {
        // Advances the queue first, then posts an EmptyMessage through postEvent.
        showSvgaAnimationIfNeed(showNext = true)
        postEvent(EmptyMessage())
        logi {
            "onGuardAnimationEnd "
        }
    }

    companion object
}
