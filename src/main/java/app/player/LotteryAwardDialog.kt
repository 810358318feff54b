/*
 * Shows a centered dialog for a danmaku lottery award. The static show method creates the
 * fragment, stores the award on it and adds it through the host activity's fragment manager. Once
 * the view is inflated, setupView makes the close and confirm buttons dismiss the dialog. It also
 * binds the award image, name and tips, and picks a button layout from the award type. The address
 * button opens the award page before dismissing, and onStart then styles the dialog window.
 */
package app.player

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.center.LiveAwardFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.android.log.BLog
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LotteryAwardDialog : LiveRoomDialogFragment(), LogTagProvider {
    override val logTag get() = "LiveDanmakuLotteryAwardDialog"
    /**
     * Set only by show before the transaction commits. While null, setupView leaves the award
     * views as the layout inflates them.
     */
    private var award: LiveDanmakuLotteryAward? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_dialog_danmaku_lottery_award, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each log block in this class builds its message only when LiveLog reports level 3
        // enabled. If building the message throws, the error goes to the LiveLog tag and an empty
        // message is logged instead.
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "onViewCreated , state:$savedInstanceState"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        setupView()
    }

    private fun setupView() {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "setupView()"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        
        // Close, confirm and single confirm only dismiss, allowing state loss so a click after the
        // host saved its state does not throw.
        requireView().findViewById<ImageView>(R.id.action_close).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TintTextView>(R.id.action_confirm).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TintTextView>(R.id.action_confirm_single).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TintTextView>(R.id.fill_award_address).setOnClickListener {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "fill_award_address clicked "
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(logTag, message ?: "")
            }
            // The award page is started before dismissing, while the fragment still has a context
            // to start it from.
            startAddressActivity()
            dismissAllowingStateLoss()
        }
        
        award?.let {
            // An empty image URL skips loading, so the image view keeps its layout default.
            if (it.awardImage.isNotEmpty()) {
                ImageLoader.getInstance().loadImage(it.awardImage, requireView().findViewById<ScalableImageView>(R.id.award_image))
            }
            requireView().findViewById<TextView>(R.id.award_name).text = it.awardName
            requireView().findViewById<TintTextView>(R.id.award_tips).text = it.awardText
            // Exactly one button layout is visible: true shows the action row and hides the single
            // confirm, false does the reverse.
            val type = it.isAwardTypeRealObj()
            requireView().findViewById<LinearLayout>(R.id.action_row).visibility = if (type) View.VISIBLE else View.GONE
            requireView().findViewById<TintTextView>(R.id.action_confirm_single).visibility = if (!type) View.VISIBLE else View.GONE
        }
    }

    private fun startAddressActivity() {
        // With no attached context nothing is started, and the click only dismisses.
        context?.let { ctx -> ctx.startActivity(LiveAwardFragment.newIntent(ctx)) }
    }

    override fun onStart() {
        super.onStart()
        // Window styling runs in onStart, after the dialog and its window exist; each step is
        // skipped when either is null.
        adjustDialogWindow()
    }

    private fun adjustDialogWindow() {
        dialog?.window?.apply {
            attributes?.apply {
                gravity = Gravity.CENTER
                // Dims the content behind to 30 percent, and the transparent background leaves
                // only the inflated layout's own background visible.
                dimAmount = 0.3f
            }
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Outside touches do not close the dialog, so the buttons are the way to dismiss it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Uses commitAllowingStateLoss so the dialog can be added even after the host saved its
         * state. An exception while creating or committing is caught and logged under the dialog's
         * tag when LiveLog level 1 is enabled, and it is not rethrown to the caller.
         */
        fun show(host: LiveRoomActivityV3, award: LiveDanmakuLotteryAward) {
            try {
                val dialog = LotteryAwardDialog()
                dialog.award = award
                host.supportFragmentManager?.beginTransaction()?.add(dialog, "LiveDanmakuLotteryAwardDialog")?.commitAllowingStateLoss()
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "LiveDanmakuLotteryAwardDialog showDialog error"
                    } catch (e2: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e2)
                        null
                    }
                    BLog.e("LiveDanmakuLotteryAwardDialog", message ?: "", e)
                }
            }
        }
    }
}
