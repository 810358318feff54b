/*
 * Shows a non-cancelable dialog that presents the gift won from a lottery box and lets the user
 * close it or go to the award page. newInstance puts the result into the fragment arguments, and
 * onViewCreated reads it back and sets up the window. onActivityCreated fills the views, then
 * hides them with zero alpha and scale so that the show listener from onCreateDialog can animate
 * them in. onStart places the content for the current screen mode, and the screen mode observer
 * places it again while the dialog is showing. Each button click dismisses the dialog and reports
 * an event.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift

import android.animation.AnimatorSet
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.player.DensityUtil
import app.player.GiftAnimations
import app.player.LiveLog
import app.player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.center.LiveAwardFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.opensource.svgaplayer.SVGAImageView
import java.util.Locale

/**
 * @description:礼物盒道具抽中展示的提示框
 */
class LotteryAwardsDialog : LiveRoomDialogFragment(), View.OnClickListener, LogTagProvider {

    private val awardsImg: StaticImageView by bindFragmentView(R.id.iv_awards)

    private val awardsNameTv: TextView by bindFragmentView(R.id.tv_awards)

    private val awardsSendTips: TextView by bindFragmentView(R.id.tv_send_tips)

    /**
     * Shown only when mSenderType is 9, in place of awardsSendTips.
     */
    private val awardsSendTipsKfc: TextView by bindFragmentView(R.id.tv_send_tips_kfc)

    private val btnGroup: LinearLayout by bindFragmentView(R.id.ll_btn)

    /**
     * Its layoutParams are cast to LinearLayout.LayoutParams in onStart and updateWindowLayout, so
     * its parent in the layout must be a LinearLayout.
     */
    private val flContent: FrameLayout by bindFragmentView(R.id.fl_content)

    private val awardsButton: TextView by bindFragmentView(R.id.tv_get_awards)

    private val svgaBg: SVGAImageView by bindFragmentView(R.id.svga_bg)

    /**
     * Stays null when the arguments hold no result. The dialog still shows, but its views are not
     * filled.
     */
    private var lotteryResult: NorraRiaLotteryResult? = null

    /**
     * Both sets are assigned on each show. bounceAnimator holds the set from playAppear, and
     * scaleAnimator holds the set from playBounce.
     */
    private var bounceAnimator: AnimatorSet? = null
    private var scaleAnimator: AnimatorSet? = null


    override fun getLogTag(): String {
        return "LiveShowAwardsDialogV3"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bili_app_lottery_awards_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If arguments is null, lotteryResult keeps its previous value.
        arguments?.let {
            lotteryResult = it.getParcelable(lotteryResultKey)
        }

        val dialog = dialog
        val window = dialog.window
        // A null window skips all window setup, but the click listeners below are still attached.
        if (window != null) {
            // With back and outside taps both blocked, only the two buttons in onClick can dismiss
            // the dialog.
            isCancelable = false
            dialog.setCanceledOnTouchOutside(false)
            // requestFeature must run before the dialog gets its content view, which
            // DialogFragment sets after onViewCreated. Moving this call later can throw.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
            // Removes the decor child with id bili_status_bar_view, if the decor has one.
            val peacefulLayout = window.decorView as ViewGroup
            val peacefulBarView = peacefulLayout.findViewById<View>(R.id.bili_status_bar_view)
            if (peacefulBarView != null) {
                LiveLog.logInfo("gift_panel") { "7" }
                peacefulLayout.removeView(peacefulBarView)
            }
            val wlp = window.attributes
            wlp.windowAnimations = R.style.Live_Animation_FadePannel
        }

        view.findViewById<View>(R.id.tv_close).setOnClickListener(this)
        awardsButton.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lotteryResult?.let {
            ImageLoader.getInstance().loadImage(it.mGiftImage, awardsImg)
            // For example, a gift name "Rose" with mGiftNum 3 gives "Rosex3".
            awardsNameTv.text = String.format(Locale.getDefault(), "%sx%d", it.mGiftName, it.mGiftNum)

            // Sender type 0 uses the plain thanks text and type 1 uses the anchor variant. Type 9
            // swaps to the two-line view. Any other value leaves awardsSendTips with its layout
            // text.
            when (it.mSenderType) {
                0 -> {
                    awardsSendTips.text = getString(R.string.live_lottery_thank_awards_tips, it.mGiftFrom)
                }
                1 -> {
                    awardsSendTips.text = getString(R.string.live_lottery_thank_awards_tips_anchor, it.mGiftFrom)
                }
                9 -> {
                    try {
                        awardsSendTips.visibility = View.GONE
                        awardsSendTipsKfc.visibility = View.VISIBLE
                        // With mToast1 "Ab" and mToast2 "cd", the text is "Ab\ncd" of length 5.
                        // The span then covers indices 3 to 5, so only the second line is drawn at
                        // 11 dp, because the dip flag is true.
                        val kfcText = lotteryResult!!.mToast1 + "\n" + it.mToast2
                        val builder = SpannableStringBuilder(kfcText)
                        builder.setSpan(
                            AbsoluteSizeSpan(11, true),
                            builder.length - it.mToast2.length,
                            builder.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        awardsSendTipsKfc.text = builder
                    } catch (e: Exception) {
                        LiveLog.logError(getLogTag(), e) { "dill with text error" }
                    }
                }
            }
            // Type 1 shows the whole button group, awards button included. Every other type shows
            // the group but hides awardsButton, which leaves only the close control.
            if (it.mGiftType == 1) {
                if (LiveLog.isForceLog()) {
                    LiveLog.logDebug(getLogTag()) { "mNorraRiaLotteryResult  imageUrl" + it.mGiftImage }
                } else {
                    if (LiveLog.isForceLog()) {
                        LiveLog.logInfo(getLogTag()) { "mNorraRiaLotteryResult  imageUrl" + it.mGiftImage }
                    }
                }
                btnGroup.visibility = View.VISIBLE
            } else {
                btnGroup.visibility = View.VISIBLE
                awardsButton.visibility = View.GONE
            }

            //after layout(show)
            awardsNameTv.alpha = 0f
            awardsSendTips.alpha = 0f
            awardsImg.scaleX = 0f
            awardsImg.scaleY = 0f
            awardsSendTipsKfc.alpha = 0f
        }


        // The observer is registered under dialogTag. updateWindowLayout acts only while the
        // dialog is showing, so the first placement comes from onStart.
        rootViewModel.roomData.screenMode.observe(this, dialogTag, object : Observer<PlayerScreenMode> {
            override fun onChanged(screenMode: PlayerScreenMode?) {
                onScreenModeChanged(screenMode)
            }

            private fun onScreenModeChanged(screenMode : PlayerScreenMode?) {
                screenMode?.let {
                    updateWindowLayout(it)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dialog = dialog
            val window = dialog.window
            if (window != null) {
                val params = flContent.layoutParams as LinearLayout.LayoutParams
                window.setDimAmount(0f)
                val result = lotteryResult
                // Sender type 9 gets a fixed content box of 239 by 259 dp to fit the two-line
                // text.
                if (result != null && result.mSenderType == 9) {
                    params.height = DensityUtil.dipToPx(context, 259f).toInt()
                    params.width = DensityUtil.dipToPx(context, 239f).toInt()
                }
                window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // In landscape the content is centered with no margin. Otherwise it sits at the
                // bottom with a 74 dp margin. updateWindowLayout applies the same rule, so the two
                // must stay in step.
                val isFullWindows = getScreenMode(rootViewModel) == PlayerScreenMode.LANDSCAPE
                window.setGravity(if (isFullWindows) Gravity.CENTER else Gravity.BOTTOM)
                params.bottomMargin =
                    if (isFullWindows) 0 else DensityUtil.dipToPx(context, 74f).toInt()
                flContent.layoutParams = params
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener fires once the window is shown, after the views have been laid out, so the
        // animations run on measured views.
        dialog.setOnShowListener {
            bounceAnimator = GiftAnimations.playAppear(
                svgaBg,
                awardsNameTv,
                if (lotteryResult?.mSenderType == 9) awardsSendTipsKfc else awardsSendTips
            )
            scaleAnimator = GiftAnimations.playBounce(awardsImg)
            // The image bounce begins 400 ms after the appear animation starts.
            scaleAnimator?.startDelay = animationDuration
            bounceAnimator?.start()
            scaleAnimator?.start()
        }

        return dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_close -> {
                // The state-loss variant still dismisses if the activity has already saved its
                // state. The event is reported after the dismiss.
                dismissAllowingStateLoss()
                LiveEventReporter.reportCommonEvent(
                    "reward_big_close_click", buildReporterMap(
                        rootViewModel,
                        getPkIdParams(),
                        getScreenStatusParams()
                    ).addParams("box_type", lotteryResult?.mType)
                )
            }
            R.id.tv_get_awards -> {
                dismissAllowingStateLoss()
                // Opens the award page in a new activity after closing the dialog.
                startActivity(LiveAwardFragment.newIntent(context))
                LiveEventReporter.reportCommonEvent(
                    "reward_big_rightnow_click",
                    buildReporterMap(
                        rootViewModel,
                        getPkIdParams(),
                        getScreenStatusParams()
                    ).addParams("box_type", lotteryResult?.mType)
                )
            }
        }
    }

    /**
     * Repeats the placement from onStart for a new screen mode. It does not touch the type 9 width
     * and height, because those stay in the params object that onStart already set.
     */
    private fun updateWindowLayout(screenMode : PlayerScreenMode) {
        if (dialog != null && dialog.isShowing) {
            val window = dialog.window
            if (window != null) {
                window.setDimAmount(0f)
                window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val params = flContent!!.layoutParams as LinearLayout.LayoutParams
                val isFullWindows = screenMode == PlayerScreenMode.LANDSCAPE
                window.setGravity(if (isFullWindows) Gravity.CENTER else Gravity.BOTTOM)
                params.bottomMargin =
                    if (isFullWindows) 0 else DensityUtil.dipToPx(context, 74f).toInt()
                flContent!!.layoutParams = params
            }
        }
    }

    companion object {

        /**
         * dialogTag keys the screen mode observer. lotteryResultKey links the Bundle written by
         * newInstance to the read in onViewCreated.
         */
        val dialogTag = "LiveShowAwardsDialog"
        val lotteryResultKey = "key_of_lottery_result"
        /**
         * The start delay for the image bounce, in milliseconds.
         */
        private val animationDuration = 400L


        /**
         * 创建展示抽奖结果的弹窗
         */
        fun newInstance(lotteryResult: NorraRiaLotteryResult): LotteryAwardsDialog {
            // Passing the result through arguments, rather than a field, lets it be read again
            // when the fragment is recreated.
            val s = Bundle()
            s.putParcelable(lotteryResultKey, lotteryResult)
            val d = LotteryAwardsDialog()
            d.arguments = s
            return d
        }
    }

}
