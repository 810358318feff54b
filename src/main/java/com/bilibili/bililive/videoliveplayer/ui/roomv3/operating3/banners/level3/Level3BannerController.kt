/*
 * Drives one banner, kept by the operation manager at level 300, that shows the guard lottery
 * count, guard avatars and a silver-box countdown, and opens the dialogs those parts lead to. The
 * constructor takes its two view models from the root view model's viewModelMap and throws if
 * either is missing. Public on* and set methods push data into the banner, and the banner reports
 * clicks back through bannerCallback. The silver countdown state lives in leftTimeSeconds and
 * countDownSubscription: each tick updates the banner text and any open silver dialog, and a click
 * reads the remaining time. Almost every path dereferences operationManager.activity with !!, so
 * calls need an attached activity.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.banners.level3


import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.banners.level3.LiveGuardAndSilverBanner
import android.app.Dialog
import android.graphics.Color
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import app.player.ColorUtils
import app.player.LiveRoomRoutes
import app.player.LiveAwardsDialog
import app.player.LiveLog
import app.player.LevelCount
import app.player.LivePropsReceiveDialog
import app.player.R
import app.player.SimpleAlertDialog
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilverAward
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomGuardBuyInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomPkInfo
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.DurationFormatter
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.uid
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.GuardBannerItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.GuardLotteryDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.LiveRoomGuardLotteryViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.reportRewardGetClick
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationManager
import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewModelV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Keeps no banner reference of its own. Every banner operation looks the banner up again through
 * getGuardBanner, so a banner that the manager has dropped is rebuilt on the next update.
 */
class Level3BannerController(private val operationManager: LiveRoomOperationManager,
                             private val rootViewModel: LiveRoomRootViewModel) : LogTagProvider {

    /**
     * This tag is used by every BLog call in the class, including the banner callback and the
     * countdown error handler.
     */
    override fun getLogTag(): String {
        return "LiveGuardAndSilverClient"
    }

    //  ===================== Guard ========================
    private lateinit var guardLotteryViewModel: LiveRoomGuardLotteryViewModel
    private var guardLotteryDialog: DialogFragment? = null
    /**
     * Holds the last dialog from showGuardThinkMoreDialog so that refreshGuardBanner can dismiss
     * it.
     */
    private var closeGuardDialog: Dialog? = null

    //  ===================== Silver ========================
    private lateinit var operationViewModel: LiveRoomOperationViewModelV3
    /**
     * At most one silver dialog is kept here. showSilverBoxDialog dismisses a showing one before
     * replacing it, and while it shows, the countdown tick pushes the remaining time into it.
     */
    private var silverBoxDialog: LivePropsReceiveDialog? = null
    /**
     * startSilverBoxCountdown unsubscribes the old subscription before assigning a new one, and
     * clearSilverBox unsubscribes it, so at most one countdown ticks at a time.
     */
    private var countDownSubscription: Subscription? = null

    /**
     * getGuardBanner installs this callback only on a banner it creates itself. The callback
     * routes banner clicks and show and empty events back into this controller.
     */
    private val bannerCallback = object : LiveGuardAndSilverBanner.Callback {
        override fun onSilverBoxClick() {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(getLogTag(), "onSilverBoxClick")
            }
            // The cast needs isLogin to hold a Boolean. A null value makes it throw.
            val isLogin = rootViewModel.roomData.isLogin.value as Boolean
            if (isLogin) {
                // A positive value means a countdown is still running, so the countdown dialog
                // opens. For example, 90 s left passes 90000 to it. Both 0 (claimable) and -1
                // (cleared) fall through to the fetch.
                if (leftTimeSeconds > 0L) {
                    showSilverBoxCountdownDialog(leftTimeSeconds * 1000)
                } else {
                    operationViewModel.fetchFreeSilverAward()
                }
                val map = ReporterMap()
                map.addParams("screen_status", LiveClickEventTask.getScreenStatus(operationViewModel.getScreenMode()))
                map.addParams("pk_id", (operationViewModel.roomData.pkInfo.value as NorraRiaRoomPkInfo).pkId)
                map.addParams("boxtype", "sliver")
                LiveEventReporter.reportCommonEvent("freebox_click", map, false)
            } else {
                // When the user is not logged in, only the login screen opens, with request code
                // 2336. No freebox_click event is reported in this case.
                LiveRoomRoutes.openLogin(operationManager.activity!!, 2336)
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(getLogTag(), "isLogin is false intent to login")
                }
            }
        }

        override fun onGuardLotteryClick() {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(getLogTag(), "onGuardLotteryClick")
            }
            showGuardLotteryDialog()
            guardLotteryViewModel.reportRewardGetClick(guardLotteryViewModel.getGuardLevel())
        }

        override fun onGuardAvatarClick(guard: NorraRiaRoomGuardBuyInfo.Guard?) {
            if (guard != null) {
                // Tapping the current user's own avatar starts the hide-avatar confirmation. Any
                // other avatar opens that user's card with source "lottery", and that view model
                // must also be registered.
                if (guard.uid == rootViewModel.roomData.uid) {
                    showGuardCloseConfirm()
                } else {
                    val cardModel = rootViewModel.viewModelMap.get(LiveRoomCardViewModel::class.java)
                    if (cardModel !is LiveRoomCardViewModel) {
                        throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
                    }
                    cardModel.loadUserCardInfo(guard.uid, "lottery")
                }
            }
        }

        // When the banner has nothing left to show, the whole level-300 banner is removed. A later
        // getGuardBanner call builds a fresh one.
        override fun onBannersEmpty() {
            operationManager.removeBannerByLevel(300)
        }

        override fun onBoxShow(eventId: String, portraitNum: Int) {
            val reporterMap = rootViewModel.buildReporterMap(screenStatusParams)
            // portrait_num is only added when it is positive, so 0 leaves the event without that
            // parameter.
            if (portraitNum > 0) {
                reporterMap.addParams("portrait_num", portraitNum)
            }
            LiveEventReporter.reportCommonEvent(eventId, reporterMap, false)
        }
    }

    /**
     * Remaining silver-box wait in seconds. It is -1 initially and after clearSilverBox, 0 when
     * the box can be claimed, and positive while the countdown runs. The countdown tick writes it
     * and onSilverBoxClick reads it.
     */
    private var leftTimeSeconds = -1L

    /**
     * Both view models must already be in viewModelMap when this controller is built. Otherwise
     * construction fails with IllegalStateException.
     */
    init {
        val guardModel = rootViewModel.viewModelMap.get(LiveRoomGuardLotteryViewModel::class.java)
        if (guardModel !is LiveRoomGuardLotteryViewModel) {
            throw IllegalStateException(LiveRoomGuardLotteryViewModel::class.java.name + " was not injected !")
        }
        guardLotteryViewModel = guardModel

        val operationModel = rootViewModel.viewModelMap.get(LiveRoomOperationViewModelV3::class.java)
        if (operationModel !is LiveRoomOperationViewModelV3) {
            throw IllegalStateException(LiveRoomOperationViewModelV3::class.java.name + " was not injected !")
        }
        operationViewModel = operationModel
    }

    /**
     * A zero first value clears the banner. Otherwise both values pass unchanged into LevelCount.
     * For example, (0, 5) resets, and (2, 5) gives LevelCount(2, 5).
     */
    fun onGuardLotteryCount(data: Pair<Int, Int>) {
        if (data.first == 0) {
            hideGuardLottery()
        } else {
            showGuardLottery(data)
        }
    }

    private fun showGuardLottery(pair: Pair<Int, Int>) {
        getGuardBanner().setGuardLottery(LevelCount(pair.first, pair.second))
    }

    private fun hideGuardLottery() {
        // resetBanners goes through getGuardBanner, so when no banner exists one is created first
        // and then reset.
        getGuardBanner().resetBanners()
    }

    /**
     * An existing LiveGuardAndSilverBanner at level 300 is reused. If none is found, or the banner
     * at that level has another type, a new one is built on the activity, added to the manager and
     * given bannerCallback.
     */
    private fun getGuardBanner(): LiveGuardAndSilverBanner {
        val found = operationManager.findBannerByLevel(300)
        return found as? LiveGuardAndSilverBanner ?: LiveGuardAndSilverBanner(operationManager.activity!!).apply {
            operationManager.addBanner(this)
            callback = bannerCallback
        }
    }

    fun onGuardAvatarsUpdate(avatarList: ArrayList<NorraRiaRoomGuardBuyInfo.Guard>) {
        // Each guard is wrapped as a GuardBannerItem. An empty list leaves the banner untouched
        // and does not create one.
        val list = avatarList.mapTo(ArrayList()) { GuardBannerItem(it) }
        if (list.isNotEmpty()) {
            getGuardBanner().setGuardAvatar(list)
        }
    }

    fun refreshGuardBanner() {
        // Dismisses any open hide-avatar confirmation first, then removes the current user's
        // avatar from the banner.
        closeGuardDialog?.dismiss()
        getGuardBanner().removeGuardAvatarByUid(rootViewModel.roomData.uid)
    }

    fun onGuardBought(data: NorraRiaRoomGuardBuyInfo.Guard) {
        getGuardBanner().addGuardAvatar(data)
    }

    /**
     * The dialog is added through a fragment transaction committed with commitAllowingStateLoss,
     * so it is not rejected after the activity has saved its state. In that case the transaction
     * may be lost on restore.
     */
    fun showGuardLotteryDialog() {
        val dialog = GuardLotteryDialog.newInstance()
        operationManager.activity!!.supportFragmentManager.beginTransaction()
                .add(dialog, "LiveGuardLotteryDialogV3")
                .commitAllowingStateLoss()
        this.guardLotteryDialog = dialog
    }

    /**
     * This is the first step of a two-step confirmation. Cancel does nothing, and the positive
     * button moves on to showGuardThinkMoreDialog. Both steps return early when the activity is
     * finishing.
     */
    private fun showGuardCloseConfirm() {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        val dialog = android.support.v7.app.AlertDialog.Builder(operationManager.activity!!)
                .setTitle(R.string.live_room_close_governor_avatar_title)
                .setMessage(R.string.live_room_close_governor_avatar_content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure) { di, which ->
                    di.dismiss()
                    showGuardThinkMoreDialog()
                }.create()
        applyDialogLayout(dialog)
        dialog.show()
    }

    private fun showGuardThinkMoreDialog() {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        // getMyAvatarTime is treated as seconds and converted to milliseconds, and the current
        // time is subtracted to get the time left. For example, an avatar time 100 s past now
        // gives 100000 ms to DurationFormatter.
        val content = String.format(operationManager.activity!!.resources.getString(R.string.live_room_close_governor_avatar_sure_content), DurationFormatter.format(guardLotteryViewModel.getMyAvatarTime() * 1000 - System.currentTimeMillis()))
        val dialog = android.support.v7.app.AlertDialog.Builder(operationManager.activity!!)
                .setMessage(content)
                .setNegativeButton(R.string.live_room_think_more, null)
                .setPositiveButton(R.string.sure) { di, which ->
                    guardLotteryViewModel.requestCloseGovernorShow()
                }.create()
        applyDialogLayout(dialog)
        closeGuardDialog = dialog
        dialog.show()
    }

    /**
     * Sizing runs in the show listener, once the window exists. The width is 4/7 of the screen in
     * landscape and 6/7 otherwise, using integer division. For example, 1920 px becomes 1097, and
     * 1080 px becomes 925.
     */
    private fun applyDialogLayout(dialog: Dialog) {
        dialog.setOnShowListener {
            val window = dialog.window
            if (window != null) {
                val lp = window.attributes
                val metrics = operationManager.activity!!.resources.displayMetrics
                if (PlayerScreenMode.LANDSCAPE == rootViewModel.getScreenMode()) {
                    lp.width = metrics.widthPixels * 4 / 7
                } else {
                    lp.width = metrics.widthPixels * 6 / 7
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.CENTER
                window.attributes = lp
                window.decorView.requestLayout()
            }
        }
    }

    fun onGuardLotteryResult(data: NorraRiaGuardLotteryResult) {
        // A result of type "guard" opens the awards dialog. Any other type, including null, shows
        // a failure alert with the result's message.
        if ("guard" == data.mType) {
            operationManager.activity!!.supportFragmentManager.beginTransaction()
                    .add(LiveAwardsDialog.newInstance(data), LiveAwardsDialog.TAG)
                    .commitAllowingStateLoss()
        } else {
            SimpleAlertDialog(operationManager.activity!!).setDialogTitle(R.string.live_room_guard_lottery_failure)
                    .setDialogMessage(data.mMessage).setPositiveButton(R.string.live_props_receive_known, null)
                    .show()
        }
    }

    //  ===================== Silver ========================

    fun startSilverBoxCountdown(silverBox: LiveRoomLotteryInfo.SilverBox) {
        // Minutes are converted to seconds, with negatives clamped to 0. For example, 2 minutes
        // gives 120 s.
        val time = Math.max(silverBox.countDownInMinute * 60, 0)
        // The old timer is cancelled before either branch runs, so stale ticks cannot overwrite
        // the new state.
        countDownSubscription?.unsubscribe()
        // With no wait, the box is marked claimable at once and no timer is started.
        if (time == 0) {
            leftTimeSeconds = 0
            showSilverBoxTip(0)
        } else {
            // Emits once per second, `time` times, and delivers on the main thread. Excess ticks
            // are dropped under backpressure.
            countDownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .take(time).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1 {
                        // The tick index starts at 0, so the first tick (after 1 s) gives time-1
                        // and the last gives 0. For example, time 120 yields 119 down to 0.
                        val countDown = (time - it - 1).toLong()
                        if (silverBoxDialog != null && silverBoxDialog!!.isShowing) {
                            silverBoxDialog!!.updateTime(countDown * 1000)
                        }
                        leftTimeSeconds = countDown
                        // On reaching 0, the banner shows the login tip instead of a time.
                        if (countDown <= 0) {
                            showSilverBoxTip(0)
                        } else {
                            showSilverBoxTip(countDown)
                        }
                    },

                            Action1 {
                                // An error is only logged, and only when level 1 is enabled. The
                                // countdown then stops and leftTimeSeconds keeps its last value.
                                if (LiveLog.isLevelEnabled(1)) {
                                    if (it == null) {
                                        BLog.e(getLogTag(), "mSilverBoxCountDown error")
                                    } else BLog.e(getLogTag(), "mSilverBoxCountDown error", it)
                                }
                            })
        }
    }

    /**
     * The parameter shadows the field and is formatted as milliseconds through the mm:ss UTC
     * format. For example, 119 shows "01:59". Hours are not shown, so 3700 s shows "01:40".
     */
    private fun showSilverBoxTip(leftTimeSeconds: Long) {
        val countDown = Math.max(leftTimeSeconds, 0)
        if (countDown == 0L) {
            setSilverBoxText(getStringOf(R.string.live_room_box_login_tip))
        } else {
            setSilverBoxText(SILVER_BOX_TIME_FMT.format(leftTimeSeconds * 1000))
        }
    }

    /**
     * Writes any text into the banner's silver box, creating the banner if needed.
     */
    fun setSilverBoxText(text: String) {
        getGuardBanner().setSilverBox(text)
    }

    fun clearSilverBox() {
        // Resetting to -1 makes a later box click fetch the award instead of opening the countdown
        // dialog.
        leftTimeSeconds = -1
        countDownSubscription?.unsubscribe()
        getGuardBanner().removeSilverBox()
    }

    private fun getStringOf(@StringRes stringRes: Int): String {
        return operationManager.activity!!.getString(stringRes)
    }

    /**
     * The delay is handed to the new dialog. Any dialog still showing is dismissed first, so only
     * one stays on screen.
     */
    private fun showSilverBoxDialog(delay: Long, info: LivePropsReceiveDialog.ReceiveInfoProvider) {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        if (silverBoxDialog != null && silverBoxDialog!!.isShowing) {
            silverBoxDialog!!.dismiss()
        }
        silverBoxDialog = LivePropsReceiveDialog(operationManager.activity!!, info, delay)
        silverBoxDialog!!.show()
    }

    /**
     * Called from onSilverBoxClick with leftTimeSeconds multiplied by 1000, which becomes the
     * dialog's delay.
     */
    private fun showSilverBoxCountdownDialog(seconds: Long) {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        showSilverBoxDialog(seconds, object : LivePropsReceiveDialog.ReceiveInfoProvider {
            // A positive value is formatted as time. Otherwise the whole "can receive" text is set
            // at 16 dp in the theme colour.
            override fun getTimerText(seconds: Long): CharSequence {
                if (seconds > 0) {
                    val str = SILVER_BOX_TIME_FMT.format(seconds)
                    val formatStr =
                            operationManager.activity!!.getString(R.string.live_props_receive_time_vertical, str)
                    val text = SpannableStringBuilder(formatStr)
                    // The spans assume the formatted string starts with str. The first str.length
                    // characters get 34 dp and the theme colour, and the rest gets 16 dp grey. For
                    // example, "01:59" covers characters 0 to 5.
                    text.setSpan(AbsoluteSizeSpan(34, true), 0, str.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(
                            ForegroundColorSpan(
                                    ColorUtils.getColor(operationManager.activity!!, R.color.theme_color_secondary)),
                            0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    text.setSpan(AbsoluteSizeSpan(16, true), str.length, text.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), str.length,
                            text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return text
                } else {
                    val formatStr = operationManager.activity!!.getString(R.string.live_props_receive_can_receive)
                    val text = SpannableStringBuilder(formatStr)
                    text.setSpan(AbsoluteSizeSpan(16, true), 0, text.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(
                            ForegroundColorSpan(ColorUtils.getColor(operationManager.activity!!, R.color.theme_color_secondary)),
                            0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return text
                }
            }

            override fun getDescription(): CharSequence {
                // Reads the current silver-box status each time the text is built. A null status
                // gives an empty description.
                val silverBox = operationViewModel.silverBoxStatus.value
                return if (silverBox != null) {
                    val formatStr = operationManager.activity!!
                            .getString(R.string.live_props_receive_warn_time_vertical, silverBox!!.silverAmount)
                    val text = SpannableStringBuilder(formatStr)
                    // The highlight assumes the amount starts at character 6 of the formatted
                    // text. For example, silverAmount 30 colours characters 6 to 8.
                    val start = 6
                    val end = start + silverBox!!.silverAmount.toString().length
                    text.setSpan(
                            ForegroundColorSpan(ColorUtils.getColor(operationManager.activity!!,
                                    R.color.theme_color_secondary)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text
                } else

                    ""
            }

            override fun getIconRes(): Int {
                // The closed box icon is used while waiting. The end and success dialogs use the
                // open icon.
                return R.drawable.ic_live_precious_box_closed
            }
        })
    }

    /**
     * Shows a dialog with zero delay and an empty timer text, describing the final award.
     */
    fun onSilverAwardEnd(award: NorraRiaSilverAward) {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        showSilverBoxDialog(0, object : LivePropsReceiveDialog.ReceiveInfoProvider {
            override fun getTimerText(seconds: Long): CharSequence {
                return ""
            }

            override fun getDescription(): CharSequence {
                val formatStr = operationManager.activity!!
                        .getString(R.string.live_props_receive_success_end_vertical, award.mAwardSilver)
                val text = SpannableStringBuilder(formatStr)
                // The amount is assumed to start at character 4. For example, mAwardSilver 1200
                // colours characters 4 to 8.
                val start = 4
                val end = start + award.mAwardSilver.toString().length
                text.setSpan(
                        ForegroundColorSpan(
                                ColorUtils.getColor(operationManager.activity!!, R.color.theme_color_secondary)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return text
            }

            override fun getIconRes(): Int {
                return R.drawable.ic_live_precious_box_open
            }
        })
    }

    /**
     * Same as onSilverAwardEnd except for the message resource.
     */
    fun onSilverAwardSuccess(award: NorraRiaSilverAward) {
        if (operationManager.activity!!.isFinishing) {
            return
        }
        showSilverBoxDialog(0, object : LivePropsReceiveDialog.ReceiveInfoProvider {
            override fun getTimerText(seconds: Long): CharSequence {
                return ""
            }

            override fun getDescription(): CharSequence {
                val formatStr =
                        operationManager.activity!!.getString(R.string.live_props_receive_success_vertical, award.mAwardSilver)
                val text = SpannableStringBuilder(formatStr)
                val start = 4
                val end = start + award.mAwardSilver.toString().length
                text.setSpan(
                        ForegroundColorSpan(
                                ColorUtils.getColor(operationManager.activity!!, R.color.theme_color_secondary)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return text
            }

            override fun getIconRes(): Int {
                return R.drawable.ic_live_precious_box_open
            }
        })
    }

    /**
     * Only delegates to clearSilverBox.
     */
    fun resetSilverBox() {
        clearSilverBox()
    }

    companion object {

        /**
         * UTC keeps a millisecond count formatting as minutes and seconds with no local offset.
         * SimpleDateFormat is not thread-safe, and this shared instance is used from the main
         * thread, where the countdown delivers its ticks.
         */
        val SILVER_BOX_TIME_FMT = SimpleDateFormat("mm:ss", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

}
