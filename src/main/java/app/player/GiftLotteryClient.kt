/*
 * Drives the gift-lottery banner that sits at operation level 400 in a live room. It finds or
 * creates the layout and routes its clicks: a click claims the award while one is pending, opens
 * the danmaku lottery dialog for danmaku lotteries, or opens the wait-awards dialog for gift
 * lotteries. The countdown progress animation sets the view model's awarding flag when it starts
 * and notifies the view model when it ends. The fade-out animator hides the banner when it
 * finishes. giftLotteryViewModel, dialogFragment and giftAnimator are the state shared across
 * these calls.
 */
package app.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LiveRoomGiftLotteryViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LiveWaitAwardsDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationManager
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge

class GiftLotteryClient(
    private val operationManager: LiveRoomOperationManager,
    private val rootViewModel: LiveRoomRootViewModel
) : LogTagProvider {
    /**
     * Resolved once at construction from the root view model's map, so the lottery view model must
     * already be registered there, or construction throws IllegalStateException.
     */
    private val giftLotteryViewModel =
        rootViewModel.viewModelMap[LiveRoomGiftLotteryViewModel::class.java] as? LiveRoomGiftLotteryViewModel
            ?: throw IllegalStateException("${LiveRoomGiftLotteryViewModel::class.java.name} was not injected !")
    /**
     * Holds the last wait-awards dialog this client added, and only that one is dismissed by
     * dismissAwardDialog. The reference is kept after dismissal.
     */
    private var dialogFragment: DialogFragment? = null
    /**
     * Holds the fade-out animator from startGiftAnimation, which showLottery and cancelAnimation
     * cancel.
     */
    private var giftAnimator: ObjectAnimator? = null

    override val logTag: String
        get() = "LiveRoomGiftLotteryClient"

    private val giftCallback = object : GiftLotteryLayout.LotteryCallback {
        override fun onGiftClick() {
            // awarding becomes true when the countdown animation starts, so from then on a click
            // claims the award instead of opening a dialog.
            if (giftLotteryViewModel.awarding) {
                giftLotteryViewModel.onAwardClicked()
            } else {
                val currentLottery = giftLotteryViewModel.getCurrentLottery()
                // Danmaku lotteries are checked before gift lotteries. With no current lottery, or
                // one of neither kind, the click only reaches the event report below.
                if (currentLottery != null && currentLottery.isDanmakuLottery) {
                    logi { "onGiftLotteryClick.isDanmakuLottery" }
                    if (giftLotteryViewModel.checkLogin()) {
                        val danmakuLottery = currentLottery.danmakuLottery
                        showDanmakuLottery(danmakuLottery)
                    }
                } else if (currentLottery != null && currentLottery.isGiftLottery) {
                    logi { "onGiftLotteryClick.nomal lottery" }
                    GiftAnimations.pulse(getGiftWidget().giftView)
                    showAwardCountDialog()
                }
            }
            // Reported on every click, including award claims and clicks that stop at a failed
            // login check.
            LiveEventReporter.reportCommonEvent("room_giftlottery_click")
        }

        override fun onGiftHidden() {
            // Dropping the level-400 banner means the next getGiftWidget call builds a fresh
            // layout and reports another show event.
            operationManager.removeBannerByLevel(400)
            logi { "onChangeEmpty" }
        }

    }

    /**
     * Passed to the gift view's progress animation by startCountdownAnimation. On an Android
     * animator, cancel also runs onAnimationEnd, so a cancelled countdown still reaches
     * onFinishAwardCountTime.
     */
    private val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            giftLotteryViewModel.awarding = true
            findGiftWidget()?.giftView?.showClickToGetAwards()
            logi { "onAnimationStart isWaitForLottery = true" }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            giftLotteryViewModel.onFinishAwardCountTime()
        }
    }

    fun resetViewState() {
        findGiftWidget()?.giftView?.resetTimeCountStyle()
        logi { "resetViewState" }
    }

    /**
     * Returns the existing level-400 banner when it is a GiftLotteryLayout. Otherwise it creates
     * one, attaches the click callback and reports the show event. The event is therefore sent
     * once per created layout, not once per call.
     */
    fun getGiftWidget(): GiftLotteryLayout {
        val view = operationManager.findBannerByLevel(400)
        if (view == null || view !is GiftLotteryLayout) {
            val giftLotterLayout = GiftLotteryLayout(operationManager.activity)
            operationManager.addBanner(giftLotterLayout)
            giftLotterLayout.callback = giftCallback

            LiveEventReporter.reportCommonEvent("room_giftlottery_show")
            return giftLotterLayout
        }
        return view
    }

    /**
     * Never creates a banner, so the update methods that use it do nothing while no gift banner is
     * shown.
     */
    fun findGiftWidget(): GiftLotteryLayout? {
        val view = operationManager.findBannerByLevel(400)
        if (view is GiftLotteryLayout) {
            return view
        }
        return null
    }

    fun dismissAwardDialog() {
        dialogFragment?.dismissAllowingStateLoss()
    }

    fun setCountdownTime(time: String) {
        findGiftWidget()?.giftView?.setTvCountTime(time)
    }

    fun startCountdownAnimation(duration: Int, totalDuration: Int) {
        findGiftWidget()?.giftView?.startProgressAnimation(duration, totalDuration, animatorListener)
    }

    fun hideGiftView() {
        // Goes through getGiftWidget, so it creates the banner first if none exists.
        GiftAnimations.pulse(getGiftWidget().giftView)
    }

    private fun showAwardCountDialog() {
        // Without login only the reward_log_click event is sent, and no dialog is shown.
        if (!giftLotteryViewModel.checkLogin()) {
            giftLotteryViewModel.getCurrentLottery()?.let {
                LiveEventReporter.reportCommonEvent(
                    "reward_log_click",
                    buildReporterMap(
                        giftLotteryViewModel,
                        pkIdParams,
                        screenStatusParams
                    ).addParams(
                        "box_type",
                        it.mType
                    )
                )
            }
        } else {
            // Reporting errors are caught and logged so they cannot stop the dialog from opening
            // below.
            try {
                giftLotteryViewModel.getCurrentLottery()?.let {
                    LiveEventReporter.reportCommonEvent(
                        "reward_countdown_click",
                        buildReporterMap(
                            giftLotteryViewModel,
                            pkIdParams,
                            screenStatusParams
                        ).addParams(
                            "box_type",
                            it.mType
                        ).addParams(
                            "elp_count",
                            giftLotteryViewModel.getLotteryCount() - 1
                        ).addParams(
                            "payflow_id",
                            it.mPayFlowId
                        )
                    )
                    LiveEventReporter.reportCommonEvent(
                        "itembox_click",
                        buildReporterMap(
                            giftLotteryViewModel,
                            pkIdParams,
                            screenStatusParams
                        ).addParams(
                            "box_type",
                            it.mType
                        ),
                        false
                    )
                }
            } catch (e: Exception) {
                loge(e) { "onShowAwardCountDialog report error" }
            }
            val fragmentTag = LiveWaitAwardsDialog.tag
            // The cast throws ClassCastException if the operation manager's activity is not a
            // FragmentActivity.
            val fragmentManager = (operationManager.activity as FragmentActivity).supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag(fragmentTag)
            // An already-added dialog with the same tag is left in place, which keeps repeated
            // clicks from stacking dialogs.
            if (fragment != null && fragment.isAdded) {
                logi(tag = "SHOW_FRAGMENT") { "showFragmentSafely failed for (fragment != null && fragment.isAdded)" }
            } else {
                val transaction = fragmentManager.beginTransaction()
                val dialog = LiveWaitAwardsDialog.newInstance()
                dialogFragment = dialog
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                transaction.add(dialog, fragmentTag)
                    .commitAllowingStateLoss()
            }
        }
    }

    fun startGiftAnimation() {
        // Does nothing when no banner exists at level 400, so it never creates one just to fade
        // it.
        if (operationManager.hasBannerAtLevel(400)) {
            if (giftAnimator != null && giftAnimator!!.isRunning) {
                // Listeners are not removed here, so a cancelled fade's end callback still runs
                // and hides the widget before the new fade starts.
                giftAnimator?.cancel()
            }
            giftAnimator = GiftAnimations.fadeOut(
                getGiftWidget().giftView
            )
            giftAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The hide is skipped while the activity is finishing.
                    if (!operationManager.activity.isFinishing) {
                        findGiftWidget()?.hideGiftView()
                    }
                }
            })
            giftAnimator?.start()
        }
    }

    fun showLottery(lottery: NorraRiaLotteryInfo.Lottery?, channelId: Int) {
        // A null lottery is ignored and leaves any running fade untouched.
        lottery?.let {
            if (giftAnimator != null && giftAnimator!!.isRunning) {
                // Listeners are removed before cancelling, because cancel fires onAnimationEnd and
                // would otherwise hide the banner that is about to show the new lottery.
                giftAnimator?.removeAllListeners()
                giftAnimator?.cancel()
            }
            getGiftWidget().showLottery(it, channelId)
        }
    }

    fun cancelAnimation() {
        // Listeners are removed first so cancelling does not trigger the hide-on-end callback.
        giftAnimator?.removeAllListeners()
        giftAnimator?.cancel()
    }

    fun showDanmakuLottery(danmakuLottery: LiveDanmakuLottery) {
        // Uses the same FragmentActivity cast as the award dialog and fails the same way on any
        // other activity type.
        LiveDanmakuLotteryInfoDialog.show(operationManager.activity as FragmentActivity, danmakuLottery)
    }

    fun showDanmakuLotteryAward(danmakuLotteryAward: LiveDanmakuLotteryAward) {
        //弹出用户获奖信息Dialog
        LotteryAwardDialog.show(operationManager.activity, danmakuLotteryAward)
    }
}
