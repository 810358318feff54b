/*
 * Shows a one-off dialog announcing a gold lottery award. The companion show method creates the
 * fragment, stores the award in a plain field rather than in fragment arguments, and adds it to
 * the host's fragment manager with a state-loss-tolerant commit. onCreateView inflates the layout,
 * and onViewCreated either binds the award's icon and texts into it or dismisses at once when the
 * field is empty. onStart then restyles the dialog window.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.box

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.player.LiveLog
import app.player.R
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.LiveGoldLotteryAward
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.android.log.BLog

class LiveGoldLotteryWinDialog : LiveRoomDialogFragment(), LogTagProvider {

    /**
     * Set only by show before the transaction; it is not written to any bundle, so a recreated
     * instance sees null.
     */
    private var award: LiveGoldLotteryAward? = null

    override fun getLogTag(): String = "LiveGoldLotteryWinDialog"

    companion object {
        fun show(host: LiveRoomActivityV3, award: LiveGoldLotteryAward) {
            try {
                val dialog = LiveGoldLotteryWinDialog()
                dialog.award = award
                // The fragment is added by tag instead of through DialogFragment.show.
                // commitAllowingStateLoss lets the add go ahead even after the host's state is
                // saved, and any thrown exception is caught and logged at level 1.
                host.supportFragmentManager?.beginTransaction()?.add(dialog, "LiveGoldLotteryWinDialog")?.commitAllowingStateLoss()
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "show dialog error"
                    } catch (e1: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e1)
                        null
                    }
                    BLog.e("LiveGoldLotteryWinDialog", message ?: "", e)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_dialog_gold_lottery_win, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "onViewCreate, bundle null? ${savedInstanceState == null}, award:$award"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        // With no award, as after recreation, there is nothing to show, so the dialog closes.
        val award = this.award ?: run {
            dismissAllowingStateLoss()
            return
        }
        bindAward(award, view)
    }

    private fun bindAward(award: LiveGoldLotteryAward, contentRoot: View) {
        // This close button is the dismissal path wired here, since onStart turns off cancelling
        // on an outside touch.
        contentRoot.findViewById<View>(R.id.action_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // An empty icon URL skips loading and leaves the image view as the layout defines it.
        if (award.awardIcon.isNotEmpty()) {
            val awardIcon = contentRoot.findViewById<StaticImageView>(R.id.award_icon)
            ImageLoader.getInstance().loadImage(award.awardIcon, awardIcon)
        }
        contentRoot.findViewById<TextView>(R.id.leading_tips).text = award.leadingTips
        contentRoot.findViewById<TextView>(R.id.award_name_amount).text = formatAwardName(award)
        contentRoot.findViewById<TextView>(R.id.interactive_tips).text = award.interactiveTips
    }

    private fun formatAwardName(award: LiveGoldLotteryAward): String {
        // For example, awardName Coin with awardAmount 3 gives Coin x3.
        return award.awardName + " x" + award.awardAmount
    }

    override fun onStart() {
        super.onStart()
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "onStart()"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        // These window changes run in onStart, once the dialog's window exists: the fullscreen
        // flag, a 30 percent dim behind, centering, and a transparent background so only the
        // inflated layout is drawn.
        val window = dialog.window
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setDimAmount(0.3f)
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog?.setCanceledOnTouchOutside(false)
    }
}
