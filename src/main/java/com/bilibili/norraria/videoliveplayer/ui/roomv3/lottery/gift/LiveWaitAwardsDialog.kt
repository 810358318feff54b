/*
 * Shows a countdown dialog while a gift lottery's award is pending, along with a thanks line that
 * names the sender and the lottery title. The current lottery and the countdown string both come
 * from a LiveRoomGiftLotteryViewModel, looked up in the root view model's map. The close button
 * and the wait-tip text each report their own click event with the lottery type, set isActionTaken
 * and dismiss. Any other dismissal, such as a tap outside or back, is reported from onDismiss as a
 * blank-area click. The flag is what keeps the two paths from both reporting.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import app.player.LiveLog
import app.player.R
import app.player.ThemeUtils

import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

class LiveWaitAwardsDialog : LiveRoomDialogFragment() {


    private val mAwardsWaitTipsTv: TextView by bindFragmentView(R.id.tv_wait_tips)
    private val mAwardsThanksTipsTv: TextView by bindFragmentView(R.id.tv_thanks)

    private val mGiftIv: SimpleDraweeView by bindFragmentView(R.id.gift)

    /**
     * Starts false for each instance. Only the two click listeners set it, just before dismissing,
     * and onDismiss reads it to choose whether to send the blank-click event.
     */
    private var isActionTaken = false
    /**
     * Resolved on first access by class key. It throws IllegalStateException if the map has no
     * entry or holds a different type, so any lifecycle callback touching it fails fast when the
     * view model was not registered.
     */
    private val mGiftLotteryViewModel: LiveRoomGiftLotteryViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomGiftLotteryViewModel::class.java)
        if (viewModel is LiveRoomGiftLotteryViewModel) {
            viewModel
        } else {
            throw IllegalStateException("${LiveRoomGiftLotteryViewModel::class.java.name} was not injected !")
        }
    }

    companion object {
        /**
         * Also passed as the observer key when observing the counting time in onActivityCreated.
         */
        val tag = "LiveWaitAwardsDialogV3"

        fun newInstance(): LiveWaitAwardsDialog = LiveWaitAwardsDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_app_dialog_counting_awards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All window setup is skipped when the dialog has no window.
        dialog.window?.let { window ->

            isCancelable = true
            window.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            val transparent = resources.getColor(android.R.color.transparent)
            window.setBackgroundDrawable(ColorDrawable(transparent))
            val decorView = window.decorView as ViewGroup
            // Removes the status-bar view from the decor view only if one is present.
            decorView.findViewById<View>(R.id.bili_status_bar_view)?.apply {
                LiveLog.logDebug("gift_panel") { "9" }
                decorView.removeView(this)
            }
            window.attributes.windowAnimations = R.style.Live_Animation_FadePannel
        }

        view.findViewById<View>(R.id.close).setOnClickListener {
            val reportMap = rootViewModel.buildReporterMap(getPkIdParams(), getScreenStatusParams())
            val lottery = mGiftLotteryViewModel.getCurrentLottery()
            val countingAwardsCloseEvent = "reward_countdown_close_click"
            // box_type is null when there is no current lottery.
            LiveEventReporter.reportCommonEvent(countingAwardsCloseEvent, reportMap.addParams("box_type", lottery?.mType))
            // Set before dismissing so that onDismiss does not also report a blank click.
            isActionTaken = true
            dismissAllowingStateLoss()
        }
        mAwardsWaitTipsTv.setOnClickListener {
            val reportMap = rootViewModel.buildReporterMap(getPkIdParams(), getScreenStatusParams())
            val lottery = mGiftLotteryViewModel.getCurrentLottery()
            val countingAwardsImmediatelyEvent = "reward_countdown_realize_click"
            LiveEventReporter.reportCommonEvent(countingAwardsImmediatelyEvent, reportMap.addParams("box_type", lottery?.mType))
            isActionTaken = true
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val currentLottery = mGiftLotteryViewModel.getCurrentLottery()
        if (currentLottery != null) {
            // Loads the lottery's animation picture into the gift view, with 0 as the placeholder
            // argument.
            ImageLoader.getInstance().loadImageWithPlaceholder(currentLottery.mAssetAnimationPic, mGiftIv, 0)
            // Falls back to an empty name when there is no sender or uname, in which case the
            // thanks text is never set.
            val hostName = currentLottery.mFromUser?.mUname ?: ""

            if (!TextUtils.isEmpty(hostName)) {
                var name = hostName
                // Names of 7 or more characters keep their first 6 and gain "...". For example,
                // "abcdefgh" becomes "abcdef..." with length 9, while a 6-character name is kept
                // as is.
                if (hostName.length >= 7) name = "${hostName.substring(0, 6)}..."
                val str: String
                // Sender type 0 picks the plain thanks string, and any other value picks the
                // anchor variant.
                if (currentLottery.mSenderType == 0) {
                    str = getString(R.string.live_lottery_thanks_tips, name, currentLottery.mTitle)
                } else {
                    str = getString(R.string.live_lottery_thanks_tips_anchor, name, currentLottery.mTitle)
                }
                // highlight the sender name after the two-character prefix and the lottery title at the end
                val spannableStringBuilder = SpannableStringBuilder(str)
                // With the 9-character name "abcdef...", this span covers indices 2 to 11.
                spannableStringBuilder.setSpan(ForegroundColorSpan(ThemeUtils.getColor(context, R.color.theme_color_secondary)), 2, name.length + 2
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The span assumes the title ends the formatted string. With a 30-character string
                // and a 5-character title, it covers indices 25 to 30.
                spannableStringBuilder.setSpan(ForegroundColorSpan(ThemeUtils.getColor(context, R.color.theme_color_secondary)), str.length - currentLottery.mTitle.length, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mAwardsThanksTipsTv.text = spannableStringBuilder
            }
        }

        // Null updates are ignored, so the tip keeps its last shown time.
        mGiftLotteryViewModel.getCountingTime().observe(this, LiveWaitAwardsDialog.tag, object : Observer<String> {
            override fun onChanged(time: String?) {
                time?.let {
                    showWaitTips(time)
                }
            }
        })

    }

    /**
     * Runs on every start: it turns off dimming, wraps the window to its content and centers it.
     */
    override fun onStart() {
        super.onStart()
        dialog.window?.let { window ->
            window.setDimAmount(0f)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
        }
    }

    /**
     * The observer only calls this with non-null values, but a null passed from elsewhere goes
     * straight into the format string.
     */
    fun showWaitTips(time: String?) {
        val waitTips = getString(R.string.live_lottery_wait_awards_tips, time)
        mAwardsWaitTipsTv.setText(waitTips)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The same fade animation is set again in onViewCreated.
        dialog.window?.let { it.attributes.windowAnimations = R.style.Live_Animation_FadePannel }
        return dialog
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        super.onDismiss(dialogInterface)
        // Reached for outside-touch and back-press cancels, since the dialog is cancelable, and
        // for any dismissal not started by the two listeners.
        if (!isActionTaken) {
            val reportMap = rootViewModel.buildReporterMap(getPkIdParams(), getScreenStatusParams())
            LiveEventReporter.reportCommonEvent("reward_countdown_blank_click", reportMap)
        }
    }
}
