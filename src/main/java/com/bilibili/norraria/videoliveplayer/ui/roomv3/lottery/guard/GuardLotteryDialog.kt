/*
 * A dialog fragment for the guard lottery that cannot be cancelled. It shows the remaining lottery
 * count for a guard type, or closes itself when the view model asks it to. onViewCreated sets up
 * the window, wires the close and join buttons, and subscribes to guardLotteryTypeNum, which sends
 * each pair to updateLotteryCount. The view model is looked up lazily in rootViewModel's map, so
 * that subscription is what first triggers the lookup and its exception if the model is absent.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard

import android.arch.lifecycle.Observer
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.player.LiveLog
import app.player.ResourceIds6
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import tv.danmaku.android.log.BLog

class GuardLotteryDialog : LiveRoomDialogFragment(), LogTagProvider {
    override val logTag: String
        get() = "LiveGuardLotteryDialogV3"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds6.Layout2.bili_live_app_dialog_guard_lottery_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window setup runs only when the dialog has a window; the click handlers and the observer
        // below are registered either way.
        val window = dialog.window
        if (window != null) {
            // Neither back press nor an outside touch closes the dialog. That leaves the close
            // icon and a type 0 update as the ways this class dismisses it.
            isCancelable = false
            window.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(false)
            // A transparent window background makes only the layout's own drawing visible.
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
            val rootView = window.decorView as ViewGroup
            // The status bar view is removed from the decor view only if the lookup finds it.
            val statusBar = rootView.findViewById<View>(ResourceIds6.Id.bili_status_bar_view)
            statusBar?.let {
                if (LiveLog.isLevelEnabled(3)) {
                    val msg = try {
                        "11"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i("gift_panel", msg ?: "")
                }
                rootView.removeView(statusBar)
            }
        }
        // dismissAllowingStateLoss lets a click that arrives after state is saved close the dialog
        // instead of throwing.
        view.findViewById<View>(ResourceIds6.Id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(ResourceIds6.Id.tv_get_lottery).setOnClickListener { mGuardLotteryViewModel.joinGuardLottery() }
        // A null pair is ignored; each non-null pair is passed on as (type, count).
        mGuardLotteryViewModel.guardLotteryTypeNum.observe(this, tag = logTag, observer = object : Observer<Pair<Int, Int>> {
            override fun onChanged(typeNumPair: Pair<Int, Int>?) {
                if (typeNumPair != null) {
                    this@GuardLotteryDialog.updateLotteryCount(typeNumPair.first, typeNumPair.second)
                }
            }
        })

    }

    /**
     * Type 0 closes the dialog, and types 1, 2 and 3 pick the governor, commander or captain
     * string; any other type changes nothing. For example, (2, 12000) shows the commander text
     * with "9999+", and (1, 42) shows the governor text with "42".
     */
    private fun updateLotteryCount(type: Int, num: Int) {
        // Updates can arrive after the fragment is detached, and touching resources or views then
        // is skipped.
        if (isDetached) {
            return
        }
        when (type) {
            0 -> dismissAllowingStateLoss()
            1 -> mTvCount.text = resources.getString(ResourceIds6.LiveStringIds.live_guard_governor_lottery_num, if (num > 9999) "9999+" else "$num")
            2 -> mTvCount.text = resources.getString(ResourceIds6.LiveStringIds.live_guard_commander_lottery_num, if (num > 9999) "9999+" else "$num")
            3 -> mTvCount.text = resources.getString(ResourceIds6.LiveStringIds.live_guard_captain_lottery_num, if (num > 9999) "9999+" else "$num")
        }
    }

    private val mTvCount: TextView by bindFragmentView(ResourceIds6.Id.tv_count)

    /**
     * NONE means no locking, so this must be first read on a single thread. A missing entry or one
     * of another type throws IllegalStateException.
     */
    private val mGuardLotteryViewModel: LiveRoomGuardLotteryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val vm = rootViewModel.viewModelMap[LiveRoomGuardLotteryViewModel::class.java]
        if (vm is LiveRoomGuardLotteryViewModel) {
            vm
        } else {
            throw IllegalStateException("${LiveRoomGuardLotteryViewModel::class.java.name} was not injected !")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Takes no arguments; everything the dialog shows comes from the view model.
         */
        fun newInstance(): GuardLotteryDialog {
            val frag = GuardLotteryDialog()
            return frag
        }
        
    }


}
