/*
 * Shows a follow prompt that cannot be cancelled and offers close, quit and follow buttons. Each
 * button reports a room_followtoast_close event with its own close_type and then dismisses the
 * dialog. Quit and follow also notify the listener supplied through setListener. In onStart the
 * window is sized to three quarters of the screen width, with no dim and a transparent background.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds6
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.jumpFromParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.subareaParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.magicasakura.widgets.TintImageView

class FollowTipDialog : LiveRoomDialogFragment(), View.OnClickListener {

    /**
     * Both callbacks run only after the dialog has been asked to dismiss.
     */
    interface FollowTipListener {
        fun onQuit()

        fun onFollow()
    }

    companion object

    /**
     * This stays null until setListener is called; without a listener, a click only reports and
     * dismisses. It is held only in a field, so a recreated fragment has none.
     */
    private var tipListener: FollowTipListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds6.layout2.bili_live_fragment_follow_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TintImageView>(ResourceIds6.id.close).setOnClickListener(this)
        view.findViewById<TextView>(ResourceIds6.id.quit).setOnClickListener(this)
        view.findViewById<TextView>(ResourceIds6.id.follow).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        window?.apply {
            // The division happens first and truncates: a width of 1080px gives 270 * 3 = 810px,
            // and 1083px also gives 810px.
            setLayout(resources.displayMetrics.widthPixels / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0f)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        // With cancelable set to false, the back key and outside taps do not close the dialog;
        // only the three buttons do.
        isCancelable = false
    }

    override fun onClick(v: View?) {
        // The clicked view is matched against views looked up by id, giving close_type 1 for
        // close, 2 for quit and 3 for follow.
        if (v == view?.findViewById<View>(ResourceIds6.id.close)) {
            reportClose(1)
            dismissAllowingStateLoss()
        } else if (v == view?.findViewById<View>(ResourceIds6.id.quit)) {
            reportClose(2)
            dismissAllowingStateLoss()
            tipListener?.onQuit()
        } else if (v == view?.findViewById<View>(ResourceIds6.id.follow)) {
            reportClose(3)
            dismissAllowingStateLoss()
            tipListener?.onFollow()
        }
    }

    /**
     * Call this before the user can click, or the quit and follow callbacks are skipped.
     */
    fun setListener(listener: FollowTipListener) {
        this.tipListener = listener
    }

    /**
     * area_id falls back to 0 while the room init info has not loaded.
     */
    private fun buildReportParams(closeType: Int): ReporterMap {
        return rootViewModel.buildReporterMap(
            screenStatusParams, roomIdParams, subareaParams, jumpFromParams, roomStatusParams
        ).addParams("area_id", rootViewModel.roomData.roomInitInfo.value?.parentAreaId ?: 0)
            .addParams("close_type", closeType)
    }

    private fun reportClose(closeType: Int) {
        LiveEventReporter.reportCommonEvent("room_followtoast_close", buildReportParams(closeType))
    }
}
