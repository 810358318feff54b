/*
 * Drives the live room's operation banner area from several view models. The constructor looks up
 * four view models in rootViewModel.viewModelMap and throws if any is missing. It then builds one
 * MaxHeightHolder and one LiveRoomOperationManager over mBannerContainer, and hands that manager
 * to four clients (top/bottom, level 3, level 4, level 5) along with rootViewModel. Each observe*
 * method maps emissions from one view model onto calls on one of those clients, or onto the
 * container's visibility and padding. Visibility is written by the prop stream, screen mode and
 * player control observers, so the latest emission among them decides it. onDestroy tears down the
 * level 3–5 clients before the base view.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3


import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewModelV3
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.view.View

import app.player.GiftLotteryClient
import app.player.LiveLog
import app.player.MaxHeightHolder
import common.R
import app.player.TopAndBottomBannerClient

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isVerticalThumb
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomPropStreamViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box.LiveLotteryBoxViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LiveRoomGiftLotteryViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LotteryAwardsDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.PkLotteryAwardsDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.LiveRoomGuardLotteryViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.banners.level3.Level3BannerController
import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.banners.level5.LiveRoomActivityClient
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.LiveRoomOperationBannerContainer
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel

/**
 * Every subscription passes the activity as owner and the fixed tag "LiveRoomOperationViewV3".
 * Subscribing in init means observers are live as soon as the view is constructed.
 */
class LiveRoomOperationViewV3(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {

    companion object

    /**
     * Resolved lazily through the factory delegate; the first access is in init, when
     * MaxHeightHolder is created.
     */
    private val mBannerContainer: LiveRoomOperationBannerContainer by bindViewFromFactory(R.id.live_operation_banner_container)

    override val logTag: String
        get() = "LiveRoomOperationViewV3"

    /**
     * The four view models below are fetched once in init, and each must have been registered in
     * viewModelMap beforehand.
     */
    private val guardLotteryViewModel: LiveRoomGuardLotteryViewModel
    private val operationViewModel: LiveRoomOperationViewModelV3
    private val giftLotteryViewModel: LiveRoomGiftLotteryViewModel
    private val lotteryBoxViewModel: LiveLotteryBoxViewModel
    /**
     * Shared by the banner manager, which receives it in its constructor, together with the same
     * container.
     */
    private val bannerContainerController: MaxHeightHolder
    /**
     * Single manager passed to all four banner clients below, so they all lay their banners into
     * one container.
     */
    private val operationBannerController: LiveRoomOperationManager
    private val bannerLayoutController: TopAndBottomBannerClient
    private val level3Controller: Level3BannerController
    private val level4Controller: GiftLotteryClient
    private val level5Controller: LiveRoomActivityClient

    /**
     * Order matters here: view models and controllers are assigned first, because every observe*
     * call below dereferences them.
     */
    init {
        // A missing entry and an entry of the wrong type both fail the `!is` check and throw
        // immediately, rather than leaving a null field.
        guardLotteryViewModel = rootViewModel.viewModelMap[LiveRoomGuardLotteryViewModel::class.java].run {
            if (this !is LiveRoomGuardLotteryViewModel) {
                throw IllegalStateException("${LiveRoomGuardLotteryViewModel::class.java.name} was not injected !")
            }
            this
        }
        operationViewModel = rootViewModel.viewModelMap[LiveRoomOperationViewModelV3::class.java].run {
            if (this !is LiveRoomOperationViewModelV3) {
                throw IllegalStateException("${LiveRoomOperationViewModelV3::class.java.name} was not injected !")
            }
            this
        }
        giftLotteryViewModel = rootViewModel.viewModelMap[LiveRoomGiftLotteryViewModel::class.java].run {
            if (this !is LiveRoomGiftLotteryViewModel) {
                throw IllegalStateException("${LiveRoomGiftLotteryViewModel::class.java.name} was not injected !")
            }
            this
        }
        lotteryBoxViewModel = rootViewModel.viewModelMap[LiveLotteryBoxViewModel::class.java].run {
            if (this !is LiveLotteryBoxViewModel) {
                throw IllegalStateException("${LiveLotteryBoxViewModel::class.java.name} was not injected !")
            }
            this
        }
        // Built from the activity, rootViewModel and the container; the manager on the next line
        // depends on this holder.
        bannerContainerController = MaxHeightHolder(activity, rootViewModel, mBannerContainer)
        operationBannerController = LiveRoomOperationManager(activity, mBannerContainer, bannerContainerController)
        bannerLayoutController = TopAndBottomBannerClient(
                operationBannerController,
                rootViewModel
        )
        level3Controller = Level3BannerController(
                operationBannerController,
                rootViewModel
        )
        level4Controller = GiftLotteryClient(
                operationBannerController,
                rootViewModel
        )
        level5Controller = LiveRoomActivityClient(
                operationBannerController,
                rootViewModel
        )
        // Each call subscribes to a group of observables; none of them depends on the order of the
        // others.
        observeOperationData()
        observeGuardLottery()
        observeGiftLottery()
        observeScreenMode()
        observePlayerControl()
        observePropStream()
        observePadding()
        observeBanners()
        observeLotteryBox()
    }

    /**
     * Routes the activity banner lifecycle (set up, item update, close by room id, notice list,
     * single notice) to the level 5 client. Null emissions are ignored.
     */
    private fun observeOperationData() {
        operationViewModel.activityBanner.observe(
                activity, "LiveRoomOperationViewV3",
                Observer { activityBanner ->
                    activityBanner?.let {
                        level5Controller.setUpActivityBanner(it)
                    }
                })
        operationViewModel.activityBannerUpdate.observe(
                activity, "LiveRoomOperationViewV3",
                Observer { activityBannerItem ->
                    activityBannerItem?.let {
                        level5Controller.updateActivityBanner(it)
                    }
                }
        )
        operationViewModel.activityBannerClose.observe(
                activity, "LiveRoomOperationViewV3",
                Observer { roomId ->
                    roomId?.let {
                        // The close event carries a room id, which is passed as is to
                        // removeActivityBanner.
                        level5Controller.removeActivityBanner(it)
                    }
                }
        )
        operationViewModel.activityBannerNotices.observe(
                activity, "LiveRoomOperationViewV3",
                Observer { noticeList ->
                   noticeList?.let {
                       level5Controller.updateBannerRedNotices(it)
                   }
                }
        )
        operationViewModel.activityBannerNoticeUpdate.observe(
                activity, "LiveRoomOperationViewV3",
                Observer { notice ->
                    notice?.let {
                        level5Controller.updateRevenueRedNotice(it)
                    }
                }
        )

    }

    /**
     * Maps every gift lottery signal onto the level 4 client, except the two award results, which
     * open dialog fragments directly.
     */
    private fun observeGiftLottery() {
        giftLotteryViewModel.getGiftIcon().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        // The icon emission is a triple. For example, (true, a, b) calls
                        // showLottery(a, b), while (false, a, b) ignores a and b and only starts
                        // the gift animation.
                        if (it.first) {
                            level4Controller.showLottery(it.second, it.third)
                        } else {
                            level4Controller.startGiftAnimation()
                        }
                    }
                }
        )
        giftLotteryViewModel.getStartCountDown().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        // The countdown start payload is not used; any non-null emission just
                        // resets the client's view state.
                        level4Controller.resetViewState()
                    }
                }
        )
        giftLotteryViewModel.getFinishCountTime().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        // Likewise, the value is ignored; a non-null emission only dismisses the
                        // award dialog.
                        level4Controller.dismissAwardDialog()
                    }
                }
        )
        giftLotteryViewModel.getCountingTime().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level4Controller.setCountdownTime(it)
                    }
                }
        )
        giftLotteryViewModel.getAwardCount().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        // The pair is split positionally into the two countdown animation
                        // arguments.
                        level4Controller.startCountdownAnimation(it.first, it.second)
                    }
                }
        )
        giftLotteryViewModel.getGiftIconAnimation().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    // Comparing with true makes both null and false no-ops.
                    if(it == true) {
                        level4Controller.hideGiftView()
                    }
                }
        )
        giftLotteryViewModel.getGiftAwardsDialog().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    // The dialog is shown at most once per tag. If a fragment with
                    // LotteryAwardsDialog.dialogTag is already added, the result is only logged
                    // and dropped, so repeated emissions do not stack dialogs.
                    it?.let { lotteryResult ->
                        val fm = (activity as FragmentActivity).supportFragmentManager
                        val tag = LotteryAwardsDialog.dialogTag
                        val fragment = fm.findFragmentByTag(tag)
                        if (fragment != null && fragment.isAdded) {
                            LiveLog.logInfo("SHOW_FRAGMENT") { "showFragmentSafely failed for (fragment != null && fragment.isAdded)" }
                        } else {
                            // commitAllowingStateLoss lets the add go through even after the
                            // activity has saved its state; the catch is that the dialog may not
                            // be restored with that state.
                            fm.beginTransaction()
                                    .add(LotteryAwardsDialog.newInstance(lotteryResult), tag)
                                    .commitAllowingStateLoss()
                        }
                    }
                }
        )
        // Same single-instance guard as the gift awards dialog, but keyed on a literal tag string
        // instead of a constant on the dialog class.
        giftLotteryViewModel.getPkAwardsDialog().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let { lotteryResult ->
                        val fm = (activity as FragmentActivity).supportFragmentManager
                        val tag = "LiveShowPKAwardsDialogV3"
                        val fragment = fm.findFragmentByTag(tag)
                        if (fragment != null && fragment.isAdded) {
                            LiveLog.logInfo("SHOW_FRAGMENT") { "showFragmentSafely failed for (fragment != null && fragment.isAdded)" }
                        } else {
                            fm.beginTransaction()
                                    .add(PkLotteryAwardsDialog.newInstance(lotteryResult), tag)
                                    .commitAllowingStateLoss()
                        }
                    }
                })

        giftLotteryViewModel.getDanmakuAwardDialog().observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        // Danmaku awards are shown by the level 4 client, not through a fragment
                        // transaction.
                        level4Controller.showDanmakuLotteryAward(it)
                    }
                })
    }

    /**
     * Feeds guard lottery and silver box state into the level 3 client. The silver box observables
     * live on operationViewModel, not on guardLotteryViewModel.
     */
    private fun observeGuardLottery() {
        guardLotteryViewModel.showGovernorLottery.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level3Controller.onGuardLotteryCount(it)
                    }
                }
        )
        guardLotteryViewModel.showGuardLotteryDialog.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    if (it == true) {
                        level3Controller.showGuardLotteryDialog()
                    }
                }
        )
        guardLotteryViewModel.showGovernorLotteryResult.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level3Controller.onGuardLotteryResult(it)
                    }
                }
        )
        guardLotteryViewModel.governorAvatarData.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level3Controller.onGuardAvatarsUpdate(it)
                    }
                }
        )
        // Only a true value triggers a refresh; false and null leave the guard banner as it is.
        guardLotteryViewModel.governorAvatarRemove.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    if (it == true) {
                        level3Controller.refreshGuardBanner()
                    }
                }
        )
        guardLotteryViewModel.addGovernorAvatarBox.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level3Controller.onGuardBought(it)
                    }
                }
        )
        operationViewModel.silverBoxStatus.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level3Controller.startSilverBoxCountdown(it)
                    }
                }
        )
        operationViewModel.silverBoxGetEnd.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    if (it == true) {
                        level3Controller.clearSilverBox()
                    }
                }
        )
        // On each non-null silver award, the wallet update is posted first, and only while the
        // activity is not finishing. The level 3 banner is then updated.
        operationViewModel.silverAward.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        if (!activity.isFinishing) {
                            postEvent(operationViewModel, LiveRoomUpdateWalletEvent(silver = it.mSilver))
                        }
                        // Ending the round runs onSilverAwardEnd before clearSilverBox, so the end
                        // state is shown before the box is cleared. Otherwise, only the success
                        // handler runs and the box stays.
                        if (it.isEndRound) {
                            level3Controller.onSilverAwardEnd(it)
                            level3Controller.clearSilverBox()
                        } else {
                            level3Controller.onSilverAwardSuccess(it)
                        }

                    }
                }
        )
        // There is no null check here: any emission, whatever its value, replaces the box text
        // with the login tip string.
        operationViewModel.seedBoxUnLogin.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    level3Controller.setSilverBoxText(activity.getString(R.string.live_room_box_login_tip))
                }
        )
    }

    /**
     * Looks the prop stream view model up on demand instead of keeping a field, and throws the
     * same way as init if it is absent.
     */
    private fun observePropStream() {
        rootViewModel.viewModelMap[LiveRoomPropStreamViewModel::class.java].run {
            if (this !is LiveRoomPropStreamViewModel) {
                throw IllegalStateException("${LiveRoomPropStreamViewModel::class.java.name} was not injected !")
            }
            this
        }.selectedInteractionPage
                .observe(activity, "LiveRoomOperationViewV3", Observer {
                    // Only true shows the container; false and null both hide it. This runs
                    // regardless of the current screen mode.
                    mBannerContainer.visibility = if (it == true) View.VISIBLE else View.GONE
                })
    }

    private fun observePadding() {
        operationViewModel.operationPaddingObservable.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        mBannerContainer.setPadding(it.left, it.top, it.right, it.bottom)
                    }
                }
        )
    }

    /**
     * Only the LANDSCAPE and VERTICAL_THUMB modes change anything here; every other mode leaves
     * the container and the manager untouched.
     */
    private fun observeScreenMode() {
        rootViewModel.roomData.screenMode.observe(activity, "LiveRoomOperationViewV3", Observer {
            LiveLog.logInfo(logTag) { "screen changed to:$it" }
            when (it) {
                PlayerScreenMode.LANDSCAPE -> {
                    mBannerContainer.setVisibility(View.VISIBLE)
                    // Landscape always forces the container visible before the manager switches
                    // layout.
                    operationBannerController.changeToLandscapeScreen2()
                }
                PlayerScreenMode.VERTICAL_THUMB -> {
                    // In vertical thumb mode, visibility follows the prop stream's current value,
                    // read synchronously through isPropStreamEnabled at the moment of the switch.
                    mBannerContainer.setVisibility(if (isPropStreamEnabled()) View.VISIBLE else View.GONE)
                    operationBannerController.changeToThumbScreen2()
                    // Padding is zeroed after the layout switch, overriding any padding applied
                    // earlier by observePadding until it emits again.
                    mBannerContainer.setPadding(0, 0, 0, 0)
                }
                else -> {
                }// do nothing
            }
        })
    }


    /**
     * Returns the current selectedInteractionPage value rather than subscribing; it throws if the
     * prop stream view model was not registered.
     */
    private fun isPropStreamEnabled(): Boolean {
        rootViewModel.viewModelMap[LiveRoomPropStreamViewModel::class.java].run {
            if (this !is LiveRoomPropStreamViewModel) {
                throw IllegalStateException("${LiveRoomPropStreamViewModel::class.java.name} was not injected !")
            }
            return selectedInteractionPage.value
        }

    }


    /**
     * Player controller visibility toggles the banner container, except in vertical thumb mode,
     * where the screen mode and prop stream observers own visibility.
     */
    private fun observePlayerControl() {
        rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java].run {
            if (this !is LiveRoomPlayerViewModel) {
                throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !")
            }
            this
        }.controllerShow.observe(
                activity, "LiveRoomOperationViewV3",
                Observer<Boolean> {
                    it?.let {
                        LiveLog.logInfo(logTag) { "observePlayerControlVisibilityChanged, currentSat:" + getScreenMode() }
                        // The mode is read from getScreenMode() at emission time, not cached. For
                        // example, controllerShow = false in landscape hides the container, while
                        // the same emission in vertical thumb mode has no effect.
                        if (!isVerticalThumb(getScreenMode())) {
                            mBannerContainer.setVisibility(if (it) View.VISIBLE else View.GONE)
                        }
                    }
                }
        )
    }

    /**
     * Binds the full top/bottom banner set, then applies single top banner updates. Both log
     * whether the payload was null before skipping it.
     */
    private fun observeBanners() {
        operationViewModel.topAndBottomBannerObservable.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    LiveLog.logInfo(logTag) { "topAndBottomBannerObservable, data is null:${it == null}" }
                    it?.let {
                        bannerLayoutController.bindBanner(it)
                    }
                }
        )
        operationViewModel.topBannerUpdate.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    LiveLog.logInfo(logTag) { "topBannerUpdate week star update is null ${it == null}" }
                    it?.let {
                        bannerLayoutController.updateTopBanner(it)
                    }
                }
        )
    }

    /**
     * Gold box status and win results go to the level 5 client.
     */
    private fun observeLotteryBox() {
        lotteryBoxViewModel.goldBoxStatus.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level5Controller.addOrUpdateGoldBoxBanner(it)
                    }
                }
        )
        lotteryBoxViewModel.winGoldLottery.observe(
                activity, "LiveRoomOperationViewV3",
                Observer {
                    it?.let {
                        level5Controller.showGoldLotteryAward(it)
                        // Clearing the value after the award is shown means a later redelivery
                        // carries null, which the let skips, so the same win is not shown twice.
                        lotteryBoxViewModel.winGoldLottery.value = null
                    }
                }
        )
    }

    /**
     * Releases the client-held resources (silver box, level 4 animation, lottery box) before the
     * base class handles its own destruction.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        level3Controller.resetSilverBox()
        level4Controller.cancelAnimation()
        level5Controller.dismissLotteryBox()
        super.onDestroy(owner)
    }
}
