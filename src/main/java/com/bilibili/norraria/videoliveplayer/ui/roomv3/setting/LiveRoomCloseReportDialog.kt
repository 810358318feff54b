/*
 * Dialog fragment where the user types a reason and reports a live room by its id. newInstance
 * puts the id in the arguments, and onCreate reads it back and sets the style. onCreateView wires
 * the text field, a live character counter and the two buttons, and onCreateDialog makes the
 * window transparent, animated, full-screen and wrap-sized. Submitting sends the reason through
 * LiveApiClient and shows a progress bar until a callback hides it and toasts the result; success
 * also dismisses.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.ResourceIds2
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.okretro.ApiCallback

class LiveRoomCloseReportDialog : DialogFragment() {

    /**
     * Stays 0 when no room id argument was given, and submitReport sends nothing in that case.
     */
    private var roomId: Long = 0L
    private lateinit var contentView: View
    private lateinit var reasonInput: EditText
    private lateinit var inputCounter: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Skips showing once state is saved, since a fragment transaction then throws, or when a
     * fragment tagged TAG is already in the manager, so repeated calls don't stack dialogs.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (!isStateSaved
                && manager?.findFragmentByTag(TAG) == null) {
            super.show(manager, tag)
        }
    }

    /**
     * Always dismisses allowing state loss, so a click or a late network callback arriving after
     * state is saved does not throw.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, ResourceIds2.Style.LiveRoomCloseReport)
        roomId = arguments?.getLong(KEY_ROOM_ID) ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(ResourceIds2.Layouts.bili_live_close_room_report, container, false)
        reasonInput = contentView.findViewById(ResourceIds2.Ids.reason_et)
        inputCounter = contentView.findViewById(ResourceIds2.Ids.counter)
        // Sets the counter once up front, because the watcher only fires on later edits.
        inputCounter.text = getString(ResourceIds2.StringIds.live_room_close_report_count, reasonInput.text.length)
        progressBar = contentView.findViewById(ResourceIds2.Ids.progress_bar)
        contentView.findViewById<View>(ResourceIds2.Ids.negative).setOnClickListener { dismiss() }
        contentView.findViewById<View>(ResourceIds2.Ids.positive).setOnClickListener { submitReport() }
        reasonInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Counts characters as they are typed, e.g. "abc" formats 3 into the string; null text
            // counts as 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputCounter.text = getString(ResourceIds2.StringIds.live_room_close_report_count, s?.length ?: 0)
            }
        })
        return contentView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(ResourceIds2.Style.Live_Animation_PopPannel)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    private fun submitReport() {
        val reason = reasonInput.text.toString()
        // Whitespace-only input is rejected: the field is cleared and a hint toast is shown, so
        // e.g. "   " sends no request.
        if (reason.trim().isEmpty()) {
            reasonInput.text.clear()
            ToastHelper.show(context, ResourceIds2.StringIds.live_room_close_report_hint, Toast.LENGTH_SHORT)
        } else if (roomId != 0L) {
            progressBar.visibility = View.VISIBLE
            // Sends the untrimmed text; the progress bar stays visible until one of the callbacks
            // hides it.
            LiveApiClient.getInstance().liveRoomReport(roomId, null, reasonInput.text.toString(),
                    object : ApiCallback<List<Void>>() {
                        override fun onSuccess(data: List<Void>?) {
                            progressBar.visibility = View.GONE
                            // Toasts with the application from BiliContext rather than the
                            // fragment's context, and skips the toast when that is null.
                            BiliContext.getApplication()?.let {
                                ToastHelper.showShort(it, ResourceIds2.StringIds.report_success)
                            }
                            dismiss()
                        }

                        override fun onError(t: Throwable) {
                            progressBar.visibility = View.GONE
                            BiliContext.getApplication()?.let {
                                ToastHelper.showShort(it, ResourceIds2.StringIds.report_failed_tip)
                            }
                        }

                        // Ties cancellation of the call to whether this fragment is detached.
                        override fun isCanceled(): Boolean = isDetached

                    })
        }
    }

    companion object CloseReportDialogFactory2 {
        const val TAG = "LiveRoomCloseReportDialog"
        private const val KEY_ROOM_ID = "room_id"


        /**
         * Creates the dialog with the room id in its arguments bundle, which onCreate reads back,
         * also after the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(roomId: Long): LiveRoomCloseReportDialog {
            val dialog = LiveRoomCloseReportDialog()
            val args = Bundle()
            args.putLong(KEY_ROOM_ID, roomId)
            dialog.arguments = args

            return dialog
        }
    }
}
