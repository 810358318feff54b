/*
 * Asks the streamer to confirm opening a game app and launches it on confirmation. newInstance
 * stores the package name and area id in the arguments Bundle, and bindView wires both buttons,
 * reads those arguments and fills the hint with the app label from gameHelper. Each start of the
 * fragment reports a show event carrying the area id. The confirm button reports a click event
 * before it tries the app's launch intent.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.player.LiveGameAppHelper
import app.player.ResourceIds3
import app.player.ShowReportTask
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.norraria.dialog.BaseDialogFragment
import tv.danmaku.android.log.BLog

class CallGameDialog : BaseDialogFragment(), DialogInterface.OnShowListener, View.OnClickListener {


    override fun getLayoutRes(): Int = ResourceIds3.LayoutIds.live_streaming_dialog_call_agme

    override fun getCustomView(): View? = null

    /**
     * These views are looked up in bindView, and each later use null-checks them or calls through
     * safe calls.
     */
    private var gameNameView: TextView? = null
    private var cancelView: TextView? = null
    private var ensureView: TextView? = null

    /**
     * Filled by readArguments; packName may be null because newInstance accepts null.
     */
    private var packName: String? = null
    private var areaId: Long = 0

    /**
     * Held only in this field and not in the arguments Bundle, so setGameHelper must run before
     * bindView for the hint to get a label, and before confirming for launchGame to find an
     * intent.
     */
    private var gameHelper: LiveGameAppHelper? = null

    override fun bindView(view: View) {
        gameNameView = view.findViewById<View>(ResourceIds3.ViewIds.call_game_name) as TextView?
        cancelView = view.findViewById<View>(ResourceIds3.ViewIds.cancel) as TextView?
        ensureView = view.findViewById<View>(ResourceIds3.ViewIds.ensure) as TextView?
        cancelView?.setOnClickListener(this)
        ensureView?.setOnClickListener(this)
        // Arguments are read before showGameHint because the hint needs packName.
        readArguments()
        showGameHint()
    }


    private fun readArguments() {
        packName = arguments?.getString(ARG_PACK_NAME)
        // Missing arguments and a missing key both give 0.
        areaId = arguments?.getLong(ARG_AREA_ID) ?: 0L
    }

    private fun showGameHint() {
        val activity = activity
        if (activity != null && gameNameView != null) {
            val resources = activity.resources
            // With no gameHelper, the format argument is null instead of a label.
            val callGameHint = resources.getString(ResourceIds3.StringRes2.live_streaming_call_game_hint, gameHelper?.getAppLabel(packName))
            gameNameView!!.text = callGameHint
        }
    }

    override fun configureBuilder(builder: DialogBuilder): DialogBuilder {
        return builder.apply { setWindowAnimations(ResourceIds3.StyleRes2.LiveStreaming_Animation_PopPannel) }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == ResourceIds3.ViewIds.cancel) {
            dismissSafely()
        } else if (viewId == ResourceIds3.ViewIds.ensure) {
            // Dismissing first means the dialog closes even when launchGame fails and shows its
            // toast.
            dismissSafely()
            launchGame()
        }
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // onShow is called directly from onStart, so the show event is reported on every start of
        // the fragment, such as after returning to it, and not only on first display.
        if (dialog != null) onShow(dialog)
    }

    override fun onShow(dialog: DialogInterface?) {
        BLog.d(TAG, "onShow")
        reportShow()
    }

    private fun reportShow() {
        val builder = StringBuilder()
        // For areaId 5 the extra info is {subarea:5}, with the value unquoted.
        builder.append("{").append("subarea:").append(areaId).append("}")
        LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_quickbroadcast_show")
                .setExtraInfo(builder.toString())
                .build())
    }

    private fun launchGame() {
        // The click is reported before the launch attempt, so it counts whether or not the app
        // starts.
        LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_quickbroadcast_click")
                .build())
        try {
            val intent = gameHelper?.getLaunchIntent(packName)
            // A null intent or a detached fragment ends here without any message.
            if (intent != null && activity != null) {
                activity!!.startActivity(intent)
            }
        } catch (ex: Exception) {
            // Any exception from getting or starting the intent shows a long toast through the
            // application context, which does not need the fragment to be attached.
            ToastHelper.show(BiliContext.getApplication(), ResourceIds3.StringRes2.live_streaming_call_game_fail_hint, Toast.LENGTH_LONG)
            BLog.e(ex.message)
        }

    }

    fun setGameHelper(helper: LiveGameAppHelper?) {
        gameHelper = helper
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "CallGameDialog"

        private const val ARG_PACK_NAME = "pack_name"
        private const val ARG_AREA_ID = "area_id"

        /**
         * The returned dialog has no gameHelper; callers set one with setGameHelper.
         */
        fun newInstance(packName: String?, areaId: Long): CallGameDialog {
            val dialog = CallGameDialog()
            val args = Bundle()
            args.putString(ARG_PACK_NAME, packName)
            args.putLong(ARG_AREA_ID, areaId)
            dialog.arguments = args
            return dialog
        }
    }
}
