/*
 * Drives a PK overlay that the constructor inflates into the given parent: a Lottie prepare
 * countdown, a Lottie ready-go animation, the BibiPkLayout countdown and progress, SVGA result
 * watermarks and the gift container. Each method looks up its child views under pkWidget by id
 * instead of caching them, so most state lives in those views, plus the lazy heart-beat animator
 * and the shared prepareEndListener. The Lottie assets and SVGA files load asynchronously, and
 * their callbacks carry out the rest of each step. loadReadyGoAnimation runs playReadyGo only once
 * the countdown view reads 0:00, and resetPk clears the countdown, theme and result words.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.annotation.UiThread
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.ResourceIds2
import app.player.ScreenUtils
import app.player.SchedulerProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import com.bilibili.base.BiliContext
import com.bilibili.norraria.pkwidget.view.BibiPkLayout
import com.bilibili.norraria.pkwidget.widget.BibiCountdownView
import com.bilibili.norraria.videoliveplayer.ui.widget.PKGiftContainLayout
import com.bilibili.norraria.videoliveplayer.utils.HeartBeatAnimator
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Constructing this class inflates the PK layout into parent right away, so each instance adds
 * another copy of the layout to that parent.
 */
class PkWidgetHelper(parent: ViewGroup) {
    private val container: ViewGroup = parent
    /**
     * View.inflate with a non-null root attaches the layout to container and returns container, so
     * the search for pk_root_layout runs over all of container's views.
     */
    private val pkWidget: FrameLayout =
        View.inflate(
            container.context,
            ResourceIds2.Layouts.bili_app_layout_pk,
            container
        ).findViewById(ResourceIds2.Ids.pk_root_layout)

    /**
     * Built on first use, around whatever countdown view exists then, so even a first
     * stopHeartBeat call creates it.
     */
    private val heartBeatAnimation: HeartBeatAnimator by lazy {
        HeartBeatAnimator(getCountdownView())
    }

    /**
     * resetPk reverses this with showTheme(false, "").
     */
    fun showPkBattleLabel(path: String?) {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).showTheme(true, path)
    }

    /**
     * A totalTime of zero or less does nothing, and the running countdown and its listeners are
     * kept. Otherwise resetCountdown first cancels the old countdown and drops its end and tick
     * listeners.
     */
    fun startCountdown(totalTime: Long) {
        if (totalTime > 0L) {
            resetCountdown()
            pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).setCountdownTime(totalTime)
        }
    }

    /**
     * Both values go to updateProgress unchanged; no dp conversion happens here.
     */
    fun setPkLayoutMargins(left: Float, bottom: Float) {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).updateProgress(left, bottom)
    }

    fun stopPkLayout() {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hidePunish()
    }

    fun getCountdownView(): BibiCountdownView {
        return pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).getCountdownView
    }

    fun isPrepareAnimating(): Boolean {
        val prepareAnimation = pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
        return prepareAnimation.isAnimating
    }

    /**
     * The isRunning guard keeps repeated calls from restarting the heart beat from its start.
     */
    fun startHeartBeat() {
        if (!heartBeatAnimation.isRunning()) {
            heartBeatAnimation.start()
        }
    }

    fun stopHeartBeat() {
        heartBeatAnimation.stop()
    }

    /**
     * Expanded values in dp: gift container 71 bottom and 80 right, pk_layout 106 on both sides
     * and 48 bottom, watermarks 8 from the side and 70 bottom.
     */
    fun expandGiftLayout() {
        applyGiftMargins(isPunish = true)
        applyLayoutMargins(106f, 48f, 8f, 70f)
    }

    /**
     * Collapsed values in dp: gift container 78 bottom and 42 right, pk_layout 0 side and 0
     * bottom, watermarks 40 from the side and 55 bottom.
     */
    fun collapseGiftLayout() {
        applyGiftMargins(isPunish = false)
        applyLayoutMargins(0f, 0f, 40f, 55f)
    }

    /**
     * Only the margin fields are changed, and no layout is requested, so the 78 dp bottom and 68
     * dp right margins appear at the next layout pass.
     */
    fun adjustGiftMargins() {
        val containerLayout = pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container)
        val layoutParams = containerLayout.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, 78f)
            val rightMargin = ScreenUtils.dpToPx(pkWidget.context, 68f)
            layoutParams.bottomMargin = bottomMargin
            layoutParams.rightMargin = rightMargin
        }
    }

    /**
     * The values are dp, each converted with ScreenUtils.dpToPx. Views whose params are not
     * FrameLayout.LayoutParams are skipped without notice.
     */
    private fun applyLayoutMargins(
        pkLayoutMargin: Float,
        pkLayoutBottom: Float,
        watermarkLeft: Float,
        watermarkBottom: Float
    ) {
        val pkLayout = pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout)
        val pkLayoutParams = pkLayout.layoutParams
        if (pkLayoutParams is FrameLayout.LayoutParams) {
            // pkLayoutMargin is used for both the right and the left margin, so pk_layout stays
            // horizontally symmetric.
            val rightMargin = ScreenUtils.dpToPx(pkWidget.context, pkLayoutMargin)
            pkLayoutParams.rightMargin = rightMargin
            val leftMargin = ScreenUtils.dpToPx(pkWidget.context, pkLayoutMargin)
            pkLayoutParams.leftMargin = leftMargin
            val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, pkLayoutBottom)
            pkLayoutParams.bottomMargin = bottomMargin
        }

        val localWatermarkLayout = pkWidget.findViewById<FrameLayout>(ResourceIds2.Ids.pk_local_watermark_layout)
        val localWatermarkParams = localWatermarkLayout.layoutParams
        if (localWatermarkParams is FrameLayout.LayoutParams) {
            val leftMargin = ScreenUtils.dpToPx(pkWidget.context, watermarkLeft)
            localWatermarkParams.leftMargin = leftMargin
            val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, watermarkBottom)
            localWatermarkParams.bottomMargin = bottomMargin
        }

        val remoteWatermarkLayout = pkWidget.findViewById<FrameLayout>(ResourceIds2.Ids.pk_remote_watermark_layout)
        val remoteWatermarkParams = remoteWatermarkLayout.layoutParams
        if (remoteWatermarkParams is FrameLayout.LayoutParams) {
            // The remote watermark mirrors the local one: watermarkLeft becomes its right margin.
            val rightMargin = ScreenUtils.dpToPx(pkWidget.context, watermarkLeft)
            remoteWatermarkParams.rightMargin = rightMargin
            val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, watermarkBottom)
            remoteWatermarkParams.bottomMargin = bottomMargin
        }
        // This one request also covers the gift margins that applyGiftMargins changed just before,
        // in expandGiftLayout and collapseGiftLayout.
        pkWidget.requestLayout()
    }

    /**
     * Only the dp values differ between the two branches: 71 bottom and 80 right when isPunish,
     * else 78 bottom and 42 right. It requests no layout itself.
     */
    private fun applyGiftMargins(isPunish: Boolean) {
        if (isPunish) {
            val giftLayout = pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container)
            val giftLayoutParams = giftLayout.layoutParams
            if (giftLayoutParams is FrameLayout.LayoutParams) {
                val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, 71f)
                val rightMargin = ScreenUtils.dpToPx(pkWidget.context, 80f)
                giftLayoutParams.bottomMargin = bottomMargin
                giftLayoutParams.rightMargin = rightMargin
            }
        } else {
            val giftLayout = pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container)
            val giftLayoutParams = giftLayout.layoutParams
            if (giftLayoutParams is FrameLayout.LayoutParams) {
                val bottomMargin = ScreenUtils.dpToPx(pkWidget.context, 78f)
                val rightMargin = ScreenUtils.dpToPx(pkWidget.context, 42f)
                giftLayoutParams.bottomMargin = bottomMargin
                giftLayoutParams.rightMargin = rightMargin
            }
        }
    }

    fun pausePkLayout() {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).showPunish()
    }

    /**
     * Makes the widget visible and stops both Lottie views, then loads countdown.json
     * asynchronously. A null composition plays nothing and starts no countdown.
     */
    fun loadPrepareAnimation(totalTime: Long) {
        showPkWidget()
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation).cancelAnimation()
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.readygo_animation).cancelAnimation()
        val prepareAnimation = pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
        if (!prepareAnimation.isAnimating) {
            BLog.d(TAG, "prepareLoad:${System.currentTimeMillis()}")
            LottieComposition.Factory.fromAssetFileName(
                BiliContext.getApplication(),
                "countdown.json",
                OnCompositionLoadedListener { composition ->
                    if (composition != null) {
                        BLog.d(TAG, "prepareLoadFinish:${System.currentTimeMillis()}")
                        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
                            .setComposition(composition)
                        // whole seconds of totalTime, scaled to the five-second animation
                        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
                            .setMinProgress(1 - totalTime / 1000 / 5F)
                        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
                            .playAnimation()
                        // The countdown starts only after the composition has loaded, not when
                        // loadPrepareAnimation is called.
                        startCountdown(totalTime)
                    }
                }
            )
        }
    }

    /**
     * Stops both Lottie views, then loads ready_go.json asynchronously. If the countdown view
     * already shows 0 minutes and 0 seconds, ready-go plays at once; otherwise it is deferred to
     * the countdown's end listener.
     */
    fun loadReadyGoAnimation(totalTime: Long, readyListener: ReadyListener?) {
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.readygo_animation).cancelAnimation()
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation).cancelAnimation()
        BLog.d(TAG, "startLoad:${System.currentTimeMillis()}")
        LottieComposition.Factory.fromAssetFileName(
            BiliContext.getApplication(),
            "ready_go.json",
            OnCompositionLoadedListener { composition ->
                if (composition != null) {
                    BLog.d(TAG, "startLoadFinish:${getCountdownView().remainTime}")
                    if (getCountdownView().getMinute() == 0 && getCountdownView().getSecond() == 0) {
                        playReadyGo(composition, totalTime, readyListener)
                    } else {
                        // The composition, totalTime and readyListener are captured here.
                        // playReadyGo then calls startCountdown, which clears this listener,
                        // provided totalTime is greater than zero.
                        getCountdownView().setOnCountdownEndListener(
                            object : BibiCountdownView.CountdownEndListener {
                                override fun onCountdownEnd(cv: BibiCountdownView) {
                                    playReadyGo(composition, totalTime, readyListener)
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Initialised at construction like any property, so it exists before any playReadyGo call.
     * When an animation it is attached to ends, it pauses both Lottie views.
     */
    private val prepareEndListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.readygo_animation).pauseAnimation()
            pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation).pauseAnimation()
        }
    }

    /**
     * Order matters: progress and theme status 2 are set, the countdown restarts and onReady
     * fires, all before the ready-go animation begins.
     */
    private fun playReadyGo(composition: LottieComposition, totalTime: Long, readyListener: ReadyListener?) {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).resetProgress()
        setPkStateProgress()
        startCountdown(totalTime)
        readyListener?.onReady()
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.readygo_animation)
            .setComposition(composition)
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.readygo_animation)
            .playAnimation()
        // Removing before adding keeps this listener on the prepare animation no more than once,
        // however many times ready-go plays.
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
            .removeAnimatorListener(prepareEndListener)
        pkWidget.findViewById<LottieAnimationView>(ResourceIds2.Ids.prepare_animation)
            .addAnimatorListener(prepareEndListener)
    }

    fun setPkStateProgress() {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).setThemeStatus(2)
    }

    /**
     * 4 shows the matching "level" pair with ic_ping on both sides, 5 a local victory, 6 a local
     * failure. Any other value does nothing.
     */
    fun showPkResult(result: Int) {
        when (result) {
            4 -> {
                showLevelResult()
            }
            5 -> {
                showWinResult()
            }
            6 -> {
                showLoseResult()
            }
        }
    }

    /**
     * The SVGA watermark views are not touched here; only the delayed hide in startResultDelay
     * stops and hides them.
     */
    fun resetPk() {
        resetCountdown()
        stopPkLayout()
        stopHeartBeat()
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).showTheme(false, "")
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hidePerchView()
        // A background resource of 0 removes the result word image.
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_local_watermark_word).setBackgroundResource(0)
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_remote_watermark_word).setBackgroundResource(0)
    }

    /**
     * Besides stopping the heart beat, this cancels what the gift container still has pending,
     * while clearGifts calls its reset.
     */
    fun stopGiftAnimation() {
        stopHeartBeat()
        pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container)
            .cancelPending()
    }

    fun showGiftAnimation(uid: Long) {
        pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container).addGift(uid)
    }

    @UiThread
    fun clearGifts() {
        pkWidget.findViewById<PKGiftContainLayout>(ResourceIds2.Ids.pk_gift_container)
            .reset()
    }

    fun setPkLayoutParams(params: ViewGroup.LayoutParams) {
        pkWidget.layoutParams = params
    }

    fun getPkVisibility(): Int {
        return pkWidget.visibility
    }

    /**
     * The perch view is hidden before the widget becomes visible, so it never shows when the
     * widget appears.
     */
    fun showPkWidget() {
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hidePerchView()
        pkWidget.visibility = View.VISIBLE
    }

    fun hidePkWidget() {
        pkWidget.visibility = View.GONE
    }

    /**
     * Local side gets failure with ic_bai and remote gets victory with ic_sheng, the mirror image
     * of showWinResult.
     */
    private fun showLoseResult() {
        playSvga(
            "live_pk_failure.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_local_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_bai)
        playSvga(
            "live_pk_victory.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_remote_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_sheng)
        // Both views start right away, while each drawable is set by its SvgaParseCallback
        // whenever parsing ends.
        startResultDelay()
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hideIcons()
    }

    private fun showWinResult() {
        playSvga(
            "live_pk_victory.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_local_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_sheng)
        playSvga(
            "live_pk_failure.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_remote_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_bai)
        startResultDelay()
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hideIcons()
    }

    private fun showLevelResult() {
        playSvga(
            "live_pk_level_22.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_local_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_ping)
        playSvga(
            "live_pk_level_33.svga",
            pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img)
        )
        pkWidget.findViewById<ImageView>(ResourceIds2.Ids.pk_remote_watermark_word).setBackgroundResource(ResourceIds2.DrawableIds.ic_ping)
        startResultDelay()
        // Only the level result sets theme status 4; win and lose leave the theme status as it
        // was.
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).setThemeStatus(4)
        pkWidget.findViewById<BibiPkLayout>(ResourceIds2.Ids.pk_layout).hideIcons()
    }

    /**
     * Each call makes a new parser, and the callback writes the parsed drawable into view.
     */
    private fun playSvga(path: String, view: SVGAImageView?) {
        val parser = SVGAParser(pkWidget.context)
        parser.parse(path, SvgaParseCallback(view))
    }

    private fun playSvgaView(view: SVGAImageView?) {
        BLog.d("LivePkBattleLayout", "playPkBattleAnim")
        // Safe calls make a null view a no-op apart from the log line.
        view?.visibility = View.VISIBLE
        view?.startAnimation()
    }

    /**
     * The delayed emission runs on the main scheduler, so hideWatermarkAnimations touches views on
     * the UI thread. The subscription is not stored, so nothing here can cancel it; the hide runs
     * five seconds later no matter what is called in between. Errors reach PkResultErrorAction,
     * which only logs.
     */
    private fun startResultDelay() {
        playSvgaView(pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img))
        playSvgaView(pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img))
        Observable.just("")
            .delay(5, TimeUnit.SECONDS)
            .subscribeOn(SchedulerProvider.ioScheduler())
            .observeOn(SchedulerProvider.mainScheduler())
            .subscribe(
                Action1 { hideWatermarkAnimations() },
                PkResultErrorAction
            )
    }

    private fun hideWatermarkAnimations() {
        pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img).stopAnimation()
        pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_local_watermark_img).visibility = View.GONE
        pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img).stopAnimation()
        pkWidget.findViewById<SVGAImageView>(ResourceIds2.Ids.pk_remote_watermark_img).visibility = View.GONE
    }

    /**
     * Cancels the countdown, then clears its end listener and sets its tick listener to null with
     * an interval of 0, so no callback from an earlier round fires afterwards.
     */
    private fun resetCountdown() {
        getCountdownView().cancelCountdown()
        getCountdownView().setOnCountdownEndListener(null)
        getCountdownView().setTickListener(0L, null)
    }

    /**
     * Called from playReadyGo after the countdown restarts and before the ready-go animation
     * plays. A null listener is skipped.
     */
    interface ReadyListener {
        fun onReady()
    }

    companion object {
        /**
         * PkResultErrorAction also logs under this tag.
         */
        const val TAG = "PKWidgetHelper"
    }
}
