/*
 * Runs the live room's gift panel and its related dialogs by observing LiveData from the gift,
 * send-gift and gift-lottery view models. Each emission becomes one of three things: the panel
 * being shown or hidden, an alert or fragment dialog, or a lottery award animation. Showing picks
 * the horizontal container in LANDSCAPE and the vertical one otherwise, then shows the mask and
 * locks orientation. The container slides up from a fixed offset, and the panel fragment is added
 * the first time and only shown after that. Hiding slides each visible container down by its
 * measured height, then hides the fragment and unlocks orientation when the animation ends. Both
 * directions send the PK view model the same height and 200 ms duration.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Dialog
import android.arch.lifecycle.Observer
import app.player.LiveBeatsDialogFragment
import android.content.res.Configuration
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.DensityUtil
import app.player.GiftPackageDialog
import app.player.HorizontalGiftPanelFragment
import app.player.LiveLog
import app.player.RechargeDialogFragment
import app.ResourceIds
import app.player.VerticalGiftPanelFragment
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLuckGiftAwardInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaReceiveGift
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MoneyAmountInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.GoldShortage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.RechargeState
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LiveRoomGiftLotteryViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.pk.LiveRoomPKViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.BlowViewLayoutV3
import com.bilibili.norraria.videoliveplayer.ui.widget.LotteryAwardView
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.base.BiliPreferences
import com.bilibili.lib.account.BiliAccount
import com.norraria.norraria.liveweb.behavior.LiveBridgeLocalCache
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog

/**
 * All observers are registered in init. So the gift, send-gift and gift-lottery view models must
 * already be in rootViewModel.viewModelMap when this view is constructed, or construction fails
 * with IllegalStateException.
 */
class LiveRoomGiftView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {
    override val logTag: String
        get() = "LiveRoomGiftView"

    /**
     * The mask sits behind the open panel. It becomes VISIBLE in prepareGiftPanel and GONE at the
     * start of hideGiftPanel, and a click on it closes the panel.
     */
    private val mGiftPanelMask: View by bindViewFromFactory(ResourceIds.Id.mask_view)

    /**
     * This container is nullable. When it is null, showVerticalPanel does nothing and
     * hideGiftPanel skips the vertical branch.
     */
    private val mGiftPanel: FrameLayout? by bindView(ResourceIds.Id.gift_panel)
    private val mRootView: BlowViewLayoutV3 by bindViewFromFactory(ResourceIds.Id.root_layout)
    /**
     * Shows the award animation for lottery results pushed by the gift-lottery view model.
     */
    private val mLotteryAwardView: LotteryAwardView by bindViewFromFactory(ResourceIds.Id.lottery_award_view)

    /**
     * This is the landscape counterpart of mGiftPanel, used by showHorizontalPanel and checked
     * separately in hideGiftPanel and shouldAllowBack.
     */
    private val mGiftHorizontalPanel: FrameLayout? by bindView(ResourceIds.Id.gift_horizontal_panel)
    /**
     * Each panel fragment is created on first use and reused afterwards. isFlagSet and setFlag
     * record whether it has already been added, so the add transaction runs at most once per
     * instance.
     */
    private val mLiveVerticalGiftPanel by lazy { VerticalGiftPanelFragment() }
    private val mLiveHorizontalGiftPanel by lazy { HorizontalGiftPanelFragment() }

    /**
     * Each view model getter looks up its class in rootViewModel.viewModelMap on first access and
     * throws IllegalStateException if the entry is absent or of another type. The player and PK
     * view models are first read only when a panel is shown or hidden, so a missing one fails
     * there and not at construction.
     */
    private val mGiftViewModel: LiveRoomGiftViewModel by lazy {
        return@lazy rootViewModel.viewModelMap[LiveRoomGiftViewModel::class.java] as? LiveRoomGiftViewModel
                ?: throw IllegalStateException(LiveRoomGiftViewModel::class.java.name + " was not injected !")
    }

    private val mSendGiftViewModel: LiveRoomSendGiftViewModel by lazy {
        return@lazy rootViewModel.viewModelMap[LiveRoomSendGiftViewModel::class.java] as? LiveRoomSendGiftViewModel
                ?: throw IllegalStateException(LiveRoomSendGiftViewModel::class.java.name + " was not injected !")
    }

    private val mPlayerViewModel: LiveRoomPlayerViewModel by lazy {
        return@lazy rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java] as? LiveRoomPlayerViewModel
                ?: throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
    }

    private val mLiveRoomPKViewModel: LiveRoomPKViewModel by lazy {
        return@lazy rootViewModel.viewModelMap[LiveRoomPKViewModel::class.java] as? LiveRoomPKViewModel
                ?: throw IllegalStateException(LiveRoomPKViewModel::class.java.name + " was not injected !")
    }

    private val mGiftLotteryViewModel: LiveRoomGiftLotteryViewModel by lazy {
        return@lazy rootViewModel.viewModelMap[LiveRoomGiftLotteryViewModel::class.java] as? LiveRoomGiftLotteryViewModel
                ?: throw IllegalStateException(LiveRoomGiftLotteryViewModel::class.java.name + " was not injected !")
    }

    /**
     * Every panel add, show and hide goes through this manager with commitAllowingStateLoss, so a
     * transaction issued after state saving does not throw.
     */
    private val mFragmentManager by lazy {
        activity.supportFragmentManager
    }


    /**
     * This is the start offset of the vertical slide-in, converted from dp to pixels once. For
     * example, 300 dp at density 3 gives 900 px. The lazy uses no locking.
     */
    private val mVerticalHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy DensityUtil.dp2px(activity, 300f).toFloat()
    }

    /**
     * This is the start offset of the horizontal slide-in. For example, 197 dp at density 2 gives
     * 394 px.
     */
    private val mHorizontalHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy DensityUtil.dp2px(activity, 197f).toFloat()
    }

    /**
     * This is non-null while a package dialog is open. showReceivePackageList ignores new lists
     * until the dialog's dismiss listener sets it back to null.
     */
    private var packageDialog: GiftPackageDialog? = null

    /**
     * Holds the most recently created recharge dialog so the dismiss branch of
     * RechargeDialogObserver can close it. It is replaced on each show and never cleared.
     */
    private var rechargeDialog: RechargeDialogFragment? = null

    init {
        // Only true opens the panel; false and null are ignored. The vertical or horizontal panel
        // is chosen from the screen mode at the moment of emission.
        mGiftViewModel.showGiftPanel.observe(activity, "LiveRoomGiftView", object : Observer<Boolean> {

            override fun onChanged(t: Boolean?) {
                if (t == true) {
                    showGiftPanelByMode()
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showGiftPanel show panel")
                    }
                }
            }

        })


        // A tap outside the panel, on the mask, closes it through the same path as back press and
        // the hide LiveData.
        mGiftPanelMask?.setOnClickListener {
            hideGiftPanel()
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "mGiftPanelMask click hideGiftPanel")
            }
        }

        // A null list is ignored. A non-null list, even an empty one, is passed on, and a dialog
        // already on screen makes the call a no-op.
        mGiftViewModel.receiveGift.observe(activity, "LiveRoomGiftView", object : Observer<List<NorraRiaReceiveGift>> {

            override fun onChanged(t: List<NorraRiaReceiveGift>?) {
                t?.let {
                    showReceivePackageList(it)

                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showReceivePackage size: ${it.size}")
                    }
                }
            }

        })

        // Only true hides the panel. hideGiftPanel also calls back into
        // mGiftViewModel.onHideGiftPanel before animating.
        mGiftViewModel.hideGiftPanel.observe(activity, "LiveRoomGiftView", object : Observer<Boolean> {

            override fun onChanged(t: Boolean?) {
                if (t == true) {
                    hideGiftPanel()

                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "LiveData change hideGiftPanel")
                    }
                }
            }

        })

        // One observer handles both opening and dismissing the recharge dialog, through the two
        // sides of a Result.
        mSendGiftViewModel.rechargeDialog.observe(activity, "LiveRoomGiftView", RechargeDialogObserver())

        // The emitted string becomes the body of the silver-shortage dialog; null is ignored.
        mSendGiftViewModel.noSilverDialog.observe(activity, "LiveRoomGiftView", object : Observer<String> {

            override fun onChanged(t: String?) {
                t?.let {
                    showNoBalanceDialogMsg(it)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showNoSilverDialog msg: $it")
                    }
                }
            }

        })

        // GoldShortage supplies both the dialog text and needGold. needGold is later forwarded in
        // MoneyAmountInfo if the user chooses to recharge.
        mSendGiftViewModel.noGoldDialog.observe(activity, "LiveRoomGiftView", object : Observer<GoldShortage> {

            override fun onChanged(t: GoldShortage?) {
                t?.let {
                    showNoGoldBalanceDialogMsg(it.message, it.needGold)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showNoGoldBalanceDialog msg: ${it.message}  needGold: ${it.needGold}")
                    }
                }
            }

        })

        // The pair holds the package to send and an optional tab id array. Both are kept until the
        // user confirms, then passed unchanged to sendGiftPackage.
        mSendGiftViewModel.lowPackageDialog.observe(activity, "LiveRoomGiftView", object : Observer<Pair<NorraRiaPackage, IntArray?>> {

            override fun onChanged(t: Pair<NorraRiaPackage, IntArray?>?) {
                t?.let {
                    showLowPackageDialogPanel(it.first, it.second)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showLowPackageDialog giftId: ${it.first.mGiftId}")

                    }
                }
            }

        })

        // Any non-null value, true or false, opens the empty-package dialog; only null is skipped.
        mSendGiftViewModel.noPackageDialog.observe(activity, "LiveRoomGiftView", object : Observer<Boolean> {

            override fun onChanged(t: Boolean?) {
                t?.let {
                    showNoPackageDialog()
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showNoPackageDialog")
                    }
                }
            }

        })

        // A gift storm's gift asks for its beat first: the beats dialog sends it.
        mSendGiftViewModel.showRoomBeats.observe(activity, "LiveRoomGiftView", Observer { t ->
            t?.let { (gift, num, location) ->
                LiveBeatsDialogFragment.newInstance(gift, num, location).show(activity.supportFragmentManager, "LiveBeatsDialogFragment")
            }
        })

        // Each non-null lottery result starts one award animation on mLotteryAwardView.
        mGiftLotteryViewModel.getGiftAwardsView().observe(activity, "LiveRoomGiftView", object : Observer<NorraRiaLotteryResult> {

            override fun onChanged(t: NorraRiaLotteryResult?) {
                t?.let {
                    addLotteryAwardsAnim(it)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "addLotteryAwardsAnimView id: ${it.mGiftId}")
                    }
                }
            }

        })

        // A lucky-gift award first stores its message in the bridge cache and then opens its
        // h5Url. See showLuckGiftRewardDialog for the thread hops.
        mGiftViewModel.luckGiftRewardInfo.observe(activity, "LiveRoomGiftView", object : Observer<NorraRiaLuckGiftAwardInfo> {

            override fun onChanged(t: NorraRiaLuckGiftAwardInfo?) {
                t?.let {
                    showLuckGiftRewardDialog(it)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showLuckGiftRewardDialog: ${it.h5Url}")
                    }
                }
            }

        })
    }

    /**
     * The player screen mode is read when the result arrives and passed along with it. The award
     * view therefore uses the orientation current at emission time.
     */
    private fun addLotteryAwardsAnim(lotteryInfo: NorraRiaLotteryResult) {
        mLotteryAwardView.showLotteryAward(rootViewModel.getPlayerScreenMode(), lotteryInfo)
    }

    /**
     * Builds a new dialog for every emitted state and drops the reference to any previous one. The
     * callback forwards cancel and confirm arguments unchanged to the send-gift view model, which
     * decides what happens next. showSafely uses the tag LiveRechargeDialog.
     */
    private fun showRechargeDialogPanel(state: RechargeState) {
        rechargeDialog = RechargeDialogFragment.newInstance(state.rechargeTips, state.isGold)
        rechargeDialog?.setCallback(object : RechargeDialogFragment.RechargeCallback {
            override fun onCancel(isGold: Boolean, isNeedRefresh: Boolean) {
                mSendGiftViewModel.onLiveRechargeDialogCancel(isGold, isNeedRefresh)
            }

            override fun onConfirm(target: Boolean, funcClick: Int, isPortrait: Boolean) {
                mSendGiftViewModel.onLiveRechargeDialogConfirm(target, funcClick, isPortrait)
            }

        })
        rechargeDialog?.showSafely(activity.supportFragmentManager, "LiveRechargeDialog")
    }

    /**
     * Only PlayerScreenMode.LANDSCAPE selects the horizontal panel; every other mode value falls
     * through to the vertical panel.
     */
    private fun showGiftPanelByMode() {
        when (getScreenMode()) {
            PlayerScreenMode.LANDSCAPE -> {
                showHorizontalPanel()
            }
            else -> {
                showVerticalPanel()
            }
        }
    }

    /**
     * Does nothing if the container is missing or the activity is finishing. Otherwise the order
     * is fixed: tab view model first (throwing if absent), then mask, orientation lock and
     * slide-in, then the fragment transaction.
     */
    private fun showVerticalPanel() {
        if (mGiftPanel != null && !activity.isFinishing) {
            val giftTab = rootViewModel.viewModelMap[LiveRoomTabViewModel::class.java]
            if (giftTab is LiveRoomTabViewModel) {
                giftTab.triggerScrollToInteraction()
            } else {
                throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
            }
            prepareGiftPanel()
            // The first time, the container is looked up again in the activity's view tree before
            // adding. The flag is set before the commit, so a second call cannot queue a second
            // add. If the lookup fails, the fragment is not added and a vertical scene error is
            // reported.
            if (!mLiveVerticalGiftPanel.isFlagSet()) {
                if (activity.findViewById<View>(ResourceIds.Id.gift_panel) != null) {
                    mLiveVerticalGiftPanel.setFlag(true)
                    mFragmentManager
                            .beginTransaction()
                            .add(ResourceIds.Id.gift_panel, mLiveVerticalGiftPanel, "LiveVerticalGiftPanelV3")
                            .show(mLiveVerticalGiftPanel)
                            .commitAllowingStateLoss()
                } else {
                    reportPanelShowError(true)
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e(logTag, "Not Found view of gift_panel")
                    }
                }
            } else {
                // Later shows reuse the fragment instance that was already added, so its state
                // carries over between openings.
                mFragmentManager
                        .beginTransaction()
                        .show(mLiveVerticalGiftPanel)
                        .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Mirrors showVerticalPanel for landscape, without the tab scroll step. The horizontal
     * fragment has its own flag and its own tag.
     */
    private fun showHorizontalPanel() {
        if (mGiftHorizontalPanel != null && !activity.isFinishing) {
            prepareGiftPanel()
            if (!mLiveHorizontalGiftPanel.isFlagSet()) {
                if (activity.findViewById<View>(ResourceIds.Id.gift_horizontal_panel) != null) {
                    mLiveHorizontalGiftPanel.setFlag(true)
                    mFragmentManager
                            .beginTransaction()
                            .add(ResourceIds.Id.gift_horizontal_panel, mLiveHorizontalGiftPanel, "LiveHorizontalGiftPanelV3")
                            .show(mLiveHorizontalGiftPanel)
                            .commitAllowingStateLoss()
                } else {
                    reportPanelShowError(false)
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e(logTag, "Not Found view of gift_horizontal_panel")
                    }
                }
            } else {
                mFragmentManager
                        .beginTransaction()
                        .show(mLiveHorizontalGiftPanel)
                        .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Reports gift_panel_show_error with scene 0 for the vertical container and 1 for the
     * horizontal one.
     */
    private fun reportPanelShowError(isVertical: Boolean) {
        val giftPanelShowErrorEvent = LiveClickEventTask.Builder().setEventId("gift_panel_show_error")
        val dimension = ReporterMap()
        dimension.addParams("scene", if (isVertical) 0 else 1)
        EventReporter.report(giftPanelShowErrorEvent.setParams(dimension, true).build())
    }

    /**
     * Notifies the view model and hides the mask at once. Then each container that is VISIBLE
     * right now slides down independently, so if both are visible both animate. If neither is
     * visible, only the first two steps run.
     */
    private fun hideGiftPanel() {
        mGiftViewModel.onHideGiftPanel()
        mGiftPanelMask.visibility = View.GONE
        val giftPanel = this.mGiftPanel
        if (giftPanel != null && giftPanel.visibility == View.VISIBLE) {
            // The slide-out distance is the container's measured height, not the fixed show
            // offset. For example, a 950 px tall panel moves its translationY from 0 to 950 over
            // 200 ms.
            val valueAnimator = ObjectAnimator.ofFloat(this.mGiftPanel, View.TRANSLATION_Y, 0f, giftPanel.height.toFloat())
            valueAnimator.duration = 200
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    // These steps wait for the animation end so the fragment is hidden and
                    // orientation unlocked only once the panel is off screen. The visit-id helper
                    // is also told here.
                    giftPanel.visibility = View.GONE
                    mFragmentManager
                            .beginTransaction()
                            .hide(mLiveVerticalGiftPanel)
                            .commitAllowingStateLoss()
                    unlockOrientation()
                    LiveVisitIdHelper.getInstance().onGiftPanelHidden()
                }
            })
            valueAnimator.start()
            // The PK view model gets the same height and duration as the animation that has just
            // started, mirroring the pair sent on show.
            mLiveRoomPKViewModel.mGiftPanelHideAffectsPK.setValueSafely(Pair(giftPanel.height.toFloat(), 200L))
        }
        val horizontalGiftPanel = this.mGiftHorizontalPanel
        if (horizontalGiftPanel != null && horizontalGiftPanel.visibility == View.VISIBLE) {
            val valueAnimator = ObjectAnimator.ofFloat(this.mGiftHorizontalPanel, View.TRANSLATION_Y, 0f, horizontalGiftPanel.height.toFloat())
            valueAnimator.duration = 200
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    horizontalGiftPanel.visibility = View.GONE
                    mFragmentManager
                            .beginTransaction()
                            .hide(this@LiveRoomGiftView.mLiveHorizontalGiftPanel)
                            .commitAllowingStateLoss()
                    unlockOrientation()
                    LiveVisitIdHelper.getInstance().onGiftPanelHidden()
                }
            })
            valueAnimator.start()
            mLiveRoomPKViewModel.mGiftPanelHideAffectsPK.setValueSafely(Pair(horizontalGiftPanel.height.toFloat(), 200L))
        }
    }

    /**
     * In both branches the mask appears, the container is marked INVISIBLE and orientation is
     * locked. The slide-in then sets the container VISIBLE with its translation starting at the
     * full offset. The screen mode is read again here, separately from showGiftPanelByMode.
     */
    private fun prepareGiftPanel() {
        if (getScreenMode() == PlayerScreenMode.LANDSCAPE) {
            mGiftPanelMask.visibility = View.VISIBLE
            mGiftHorizontalPanel?.visibility = View.INVISIBLE
            lockOrientation()
            animateHorizontalPanelIn()
        } else {
            mGiftPanelMask.visibility = View.VISIBLE
            mGiftPanel?.visibility = View.INVISIBLE
            lockOrientation()
            animateVerticalPanelIn()
        }
    }

    /**
     * The lock is requested by posting a named message event on the player view model's event
     * LiveData; unlockOrientation posts the matching unlock name.
     */
    private fun lockOrientation() {
        mPlayerViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    /**
     * Slides from the fixed 300 dp offset to 0 over 200 ms. For example, at density 3 translationY
     * goes from 900 to 0. The same pair is then passed to the PK view model.
     */
    private fun animateVerticalPanelIn() {
        mGiftPanel?.visibility = View.VISIBLE
        val valueAnimator = ObjectAnimator.ofFloat(mGiftPanel, View.TRANSLATION_Y, mVerticalHeight, 0f)
        valueAnimator.duration = 200
        valueAnimator.start()
        mLiveRoomPKViewModel.mGiftPanelShowAffectsPK.setValueSafely(Pair(mVerticalHeight, 200L))
    }

    /**
     * Same as the vertical slide-in but with the 197 dp offset. For example, at density 2
     * translationY goes from 394 to 0.
     */
    private fun animateHorizontalPanelIn() {
        mGiftHorizontalPanel?.visibility = View.VISIBLE
        val valueAnimator = ObjectAnimator.ofFloat(mGiftHorizontalPanel, View.TRANSLATION_Y, mHorizontalHeight, 0f)
        valueAnimator.duration = 200
        valueAnimator.start()
        mLiveRoomPKViewModel.mGiftPanelShowAffectsPK.setValueSafely(Pair(mHorizontalHeight, 200L))
    }

    /**
     * Called from the end-of-animation listeners in hideGiftPanel, once per container that was
     * animated out.
     */
    private fun unlockOrientation() {
        mPlayerViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
    }

    /**
     * At most one package dialog exists at a time. Whether it is portrait is read from the current
     * configuration. On dismiss, the current account mid is always saved. If the checkbox was
     * ticked, the remind preference is set to false, and then packageDialog is cleared so later
     * lists can open a new dialog.
     */
    private fun showReceivePackageList(list: List<NorraRiaReceiveGift>?) {
        if (packageDialog == null) {
            packageDialog = GiftPackageDialog(activity, activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT, ResourceIds.Style.AppTheme_AppCompat_Dialog_Alert, list as ArrayList<NorraRiaReceiveGift>).apply {
                setOnDismissListener {
                    BiliPreferences.getInstance(activity).putLong("live_room_gift_pkg_remind_user_uid_key", BiliAccount.getInstance(activity).mid)
                    val dialog = packageDialog
                    if (dialog != null && dialog.isCheckBoxChecked) {
                        BiliPreferences.getInstance(activity).putBoolean("live_room_gift_pkg_remind_user_key", false)
                    }
                    packageDialog = null
                }
                show()
            }
        }
    }

    /**
     * Negative does nothing. Positive posts a UrlRequest carrying the panel's recharge request
     * code through the gift view model. Width is applied when the dialog is shown.
     */
    private fun showNoBalanceDialogMsg(msg: String) {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(ResourceIds.LiveStringIds.live_no_balance)
                .setMessage(msg)
                .setNegativeButton(ResourceIds.LiveStringIds.noop, null)
                .setPositiveButton(ResourceIds.LiveStringIds.exchange) { _, _ ->
                    postEvent(mGiftViewModel, UrlRequest("https://live.example/p/html/live-app-store/index.html?is_live_webview=1#/coinToSilver", BaseGiftPanel.getRechargeRequestCode()))
                }
                .create()
        setDialogWindowSize(dialog)
        dialog.show()
    }

    /**
     * Positive reports two events and then posts MoneyAmountInfo with first value 1 and the
     * shortage amount to the root view model. The when has only an else branch, so this path runs
     * in every screen mode.
     */
    private fun showNoGoldBalanceDialogMsg(msg: String, needGold: Long) {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(ResourceIds.LiveStringIds.live_no_balance)
                .setMessage(msg)
                .setNegativeButton(ResourceIds.LiveStringIds.noop, null)
                .setPositiveButton(ResourceIds.LiveStringIds.live_charge_now) { _, _ ->
                    LiveEventReporter.reportCommonEvent("room_giving_goldrecharge")
                    when (getScreenMode()) {
                        else -> {
                            LiveEventReporter.reportCommonEvent("room_charge_notenough_go", buildReporterMap(rootViewModel, screenStatusParams, pkIdParams), false)
                            postEvent(rootViewModel, MoneyAmountInfo(1, needGold))
                        }
                    }
                }
                .create()
        setDialogWindowSize(dialog)
        dialog.show()
    }

    /**
     * Runs when the dialog is shown, not when it is built, so the screen mode read is the one at
     * show time. Width is 4/7 of the display in LANDSCAPE and 6/7 otherwise, using integer
     * division. For example, 1080 px portrait gives 6480 / 7 = 925 px.
     */
    private fun setDialogWindowSize(dialog: Dialog) {
        dialog.setOnShowListener {
            val window = dialog.window!!
            val layoutParams = window.attributes
            val width = activity.resources.displayMetrics.widthPixels
            layoutParams.width = if (getScreenMode() == PlayerScreenMode.LANDSCAPE) {
                width * 4 / 7
            } else {
                width * 6 / 7
            }
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
            window.decorView.requestLayout()
        }
    }

    /**
     * Confirming sends the whole remaining count pkg.mGiftNum, the same number shown in the
     * message, along with the tab ids received earlier.
     */
    private fun showLowPackageDialogPanel(pkg: NorraRiaPackage, needTabId: IntArray?) {
        AlertDialog.Builder(activity)
                .setTitle(ResourceIds.LiveStringIds.live_room_low_package_gift)
                .setMessage(activity.getString(ResourceIds.LiveStringIds.live_pkg_confirm_count, pkg.mGiftNum))
                .setNegativeButton(ResourceIds.LiveStringIds.cancel, null)
                .setPositiveButton(ResourceIds.LiveStringIds.handsel) { _, _ ->
                    mSendGiftViewModel.sendGiftPackage(pkg, pkg.mGiftNum, needTabId)
                }
                .create()
                .show()
    }

    /**
     * This dialog only informs; its single button has no action.
     */
    private fun showNoPackageDialog() {
        AlertDialog.Builder(activity)
                .setTitle(ResourceIds.LiveStringIds.live_room_low_package_gift)
                .setMessage(activity.getString(ResourceIds.LiveStringIds.live_pkg_0_gift_num))
                .setPositiveButton(ResourceIds.LiveStringIds.bb_i_know, null)
                .create()
                .show()
    }

    /**
     * The cache write runs on an io thread, and the URL is handled on the main thread after it.
     * The page is requested only once the message is stored under info.cacheKey. Errors are logged
     * and nothing is opened.
     */
    private fun showLuckGiftRewardDialog(info: NorraRiaLuckGiftAwardInfo) {
        Observable.just(info)
                .map {
                    val bridgeCache = LiveBridgeLocalCache(activity)
                    bridgeCache.put(info.cacheKey, info.totalMsg)

                    return@map info.h5Url
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { url ->
                            if (LiveLog.isLevelEnabled(3)) {
                                BLog.i(logTag, "showLuckGiftRewardDialog url = $url")
                            }
                            // The URL is handed to the hybrid view model's dispatch LiveData. If
                            // that view model is not registered, the code throws.
                            val viewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java]
                            if (viewModel is LiveRoomHybridViewModel) {
                                viewModel.dispatchUriEvent.setValueSafely(UrlRequest(url))
                            } else {
                                throw IllegalStateException(LiveRoomHybridViewModel::class.java.name + " was not injected !")
                            }
                        },
                        {
                            if (LiveLog.isLevelEnabled(1)) {
                                BLog.e(logTag, "showLuckGiftRewardDialog error")
                            }
                        }
                )
    }

    /**
     * While either container is VISIBLE, back starts the hide animation and reports the press as
     * handled. Otherwise the decision is left to the base view.
     */
    override fun shouldAllowBack(): Boolean {
        if (mGiftPanel?.visibility == View.VISIBLE || mGiftHorizontalPanel?.visibility == View.VISIBLE) {
            hideGiftPanel()
            return true
        }
        return super.shouldAllowBack()
    }

    /**
     * The left side of Result carries a RechargeState to show. The right side carries a flag, and
     * only true dismisses the last dialog stored in rechargeDialog.
     */
    private inner class RechargeDialogObserver : Observer<Result<RechargeState, Boolean>> {
        override fun onChanged(t: Result<RechargeState, Boolean>?) {
            t?.handleEither({ state ->
                state?.let {
                    showRechargeDialogPanel(it)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "showRechargeDialog isGold : ${it.isGold}")
                    }
                }
            }, { dismiss ->
                if (dismiss == true) {
                    rechargeDialog?.dismissSafely()
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "dismissRechargeDialog")
                    }
                }
            })
        }
    }

    companion object
}
