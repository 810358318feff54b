/*
 * Shows a PK lottery award in a transparent dialog that the user cannot cancel and that closes
 * itself after three seconds. The result travels from newInstance through the fragment arguments,
 * is read in onViewCreated and fills the views in onActivityCreated. The text starts hidden and
 * the image starts at zero scale, so the animations started when the dialog shows can reveal them.
 * Window placement follows the screen mode: onStart sets it once, and the screen-mode observer
 * repeats it while the dialog is showing.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift

import android.animation.AnimatorSet
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.DensityUtil
import app.player.GiftAnimations
import app.player.HandlerFactory
import app.player.LiveLog
import app.player.ResourceIds
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLotteryResult
import com.bilibili.norraria.videoliveplayer.ui.bindDialogView
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.opensource.svgaplayer.SVGAImageView
import tv.danmaku.android.log.BLog

class PkLotteryAwardsDialog : LiveRoomDialogFragment(), LogTagProvider {

    private val awardsImg by bindDialogView<StaticImageView>(ResourceIds.Id.iv_awards)
    private val awardsNameTv by bindDialogView<TextView>(ResourceIds.Id.tv_awards)
    private val awardsSendTips by bindDialogView<TextView>(ResourceIds.Id.tv_send_tips)
    private val flContent by bindDialogView<FrameLayout>(ResourceIds.Id.fl_content)
    private val svgaImageView by bindDialogView<SVGAImageView>(ResourceIds.Id.svga_bg)
    /**
     * Stays null until onViewCreated reads the arguments; if it is missing, the views keep their
     * layout defaults and no starting state is applied.
     */
    private var result: NorraRiaPKLotteryResult? = null
    /**
     * Both animator sets are assigned only in the show listener, so they stay null if the dialog
     * never shows; onDismiss cancels whatever is set.
     */
    private var enterAnimator: AnimatorSet? = null
    private var pulseAnimator: AnimatorSet? = null

    companion object {
        fun newInstance(lotteryResult: NorraRiaPKLotteryResult): PkLotteryAwardsDialog {
            val bundle = Bundle()
            // This key must match the one read back in onViewCreated.
            bundle.putParcelable("key_of_lottery_result", lotteryResult)
            return PkLotteryAwardsDialog().apply {
                arguments = bundle
            }
        }
    }

    override fun getLogTag(): String = "LiveShowPKAwardsDialogV3"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceIds.Layout.bili_app_lottery_awards_dialog, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            result = it.getParcelable<NorraRiaPKLotteryResult>("key_of_lottery_result")
        }

        // This runs before DialogFragment attaches the content view in onActivityCreated, which
        // requestFeature needs in order to take effect.
        dialog.window?.let {
            isCancelable = false
            dialog.setCanceledOnTouchOutside(false)
            it.requestFeature(Window.FEATURE_NO_TITLE)
            val transparentC = resources.getColor(android.R.color.transparent)
            it.setBackgroundDrawable(ColorDrawable(transparentC))
            it.decorView.let { itDecorView ->
                // drop the status bar placeholder view from the dialog's decor
                (itDecorView as ViewGroup).findViewById<View?>(ResourceIds.Id.bili_status_bar_view)?.apply {
                    // Logging depends on the level check, but the status bar view below is removed
                    // either way.
                    if (LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "8"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i("gift_panel", message ?: "")
                    }
                    itDecorView.removeView(this)
                }
            }
            val lp = it.attributes
            lp.windowAnimations = ResourceIds.Style.Live_Animation_FadePannel
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        result?.let {
            ImageLoader.getInstance().loadImage(it.awardImage, awardsImg)
            awardsNameTv.text = it.awardText
            awardsSendTips.text = it.title

            // These are the starting values for the show animations; if they were dropped, the
            // text and image would be visible before the animations run.
            awardsNameTv.alpha = 0f
            awardsSendTips.alpha = 0f
            awardsImg.scaleX = 0f
            awardsImg.scaleY = 0f
        }

        // Null screen-mode values are ignored, so the window keeps its last placement.
        rootViewModel.roomData.screenMode.observe(this, "LiveShowPKAwardsDialogV3", Observer<PlayerScreenMode> { block ->
            block?.let {
                applyScreenMode(it)
            }
        })

        // The dismiss is posted on handler 0, and onDismiss and onDestroyView remove it from that
        // same handler.
        HandlerFactory.getHandler(0).postDelayed(dismissRunnable, 3000)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog.window?.let {
                // The cast requires flContent's parent to be a LinearLayout; any other parent
                // throws a ClassCastException here.
                val lp = flContent.layoutParams as LinearLayout.LayoutParams
                it.setDimAmount(0f)
                it.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val isLandscape = getScreenMode(rootViewModel) == PlayerScreenMode.LANDSCAPE
                // Landscape centres the dialog with no bottom margin, for example LANDSCAPE gives
                // CENTER and a margin of 0. Any other mode pins it to the bottom with a 74 dp
                // margin.
                it.setGravity(if (isLandscape) Gravity.CENTER else Gravity.BOTTOM)
                lp.bottomMargin = if (isLandscape) 0 else DensityUtil.dpToPx(context, 74f).toInt()
                flContent.layoutParams = lp
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // Starting the animations on show ensures the views exist and already hold the zeroed
            // alpha and scale. The image bounce is delayed by 400 ms, so it follows the start of
            // the text and background appearance.
            enterAnimator = GiftAnimations.playAppear(svgaImageView, awardsNameTv, awardsSendTips)
            pulseAnimator = GiftAnimations.playBounce(awardsImg)
            pulseAnimator?.startDelay = 400
            enterAnimator?.start()
            pulseAnimator?.start()
        }
        return dialog
    }

    private fun applyScreenMode(playerScreenMode: PlayerScreenMode) {
        // This runs only while the dialog is showing; onStart handles the first placement using
        // the same gravity and margin rules.
        if (dialog?.isShowing == true) {
            dialog?.window?.let {
                it.setDimAmount(0f)
                it.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val lp = flContent.layoutParams as LinearLayout.LayoutParams
                val isLandscape = playerScreenMode == PlayerScreenMode.LANDSCAPE
                it.setGravity(if (isLandscape) Gravity.CENTER else Gravity.BOTTOM)
                lp.bottomMargin = if (isLandscape) 0 else DensityUtil.dpToPx(context, 74f).toInt()
                flContent.layoutParams = lp
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The animators are cancelled first so they stop before the dialog closes. Removing the
        // callback stops the timer from dismissing the dialog again.
        enterAnimator?.cancel()
        pulseAnimator?.cancel()
        super.onDismiss(dialog)
        HandlerFactory.getHandler(0).removeCallbacks(dismissRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is removed here as well, in case the view is destroyed without going
        // through onDismiss.
        HandlerFactory.getHandler(0).removeCallbacks(dismissRunnable)
    }

    private val dismissRunnable = Runnable {
        // The timer can fire after state is saved, which is why the state-loss variant of dismiss
        // is used.
        if (isDetached) return@Runnable
        dismissAllowingStateLoss()
    }
}
