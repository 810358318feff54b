/*
 * Asks the user to confirm giving up a voice connection, either withdrawing a pending request or
 * hanging up a connected call. newInstance stores a type number in the arguments; onCreate reads
 * it and fetches the voice view model, and onViewCreated picks the title, body and cancel text
 * from that type. A confirm click calls the view model and then either dismisses the dialog or
 * finishes the host activity, while any other click only dismisses. A configuration change also
 * dismisses it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice


import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.DensityUtils
import app.player.LiveLog
import app.player.R
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel

/**
 * view list <br/>
 *      titleView <br/>
 *      contentView <br/>
 *      cancelButton <br/>
 *      confirmButton <br/>
 */
class ConfirmExitDialogFragment : LiveRoomDialogFragment(), View.OnClickListener, LogTagProvider {

    /**
     * Backs getCachedView, keyed by view id, and is cleared in onDestroyView.
     */
    private var viewCache: MutableMap<Int, View?>? = null
    companion object {
        /**
         * The type should be 0 to 3; other values show the type 0 texts, but the confirm button
         * then does nothing and the dialog stays open.
         */
        fun newInstance(type: Int): ConfirmExitDialogFragment {
            val bundle = Bundle().apply {
                putInt("TYPE", type)
            }
            return ConfirmExitDialogFragment().apply {
                this.arguments = bundle
            }
        }
    }

    override fun getLogTag(): String {
        return "LiveVoiceConfirmFragment"
    }

    private lateinit var viewModel: LiveRoomVoiceViewModel

    // 0 and 1 cancel a pending apply, 2 and 3 hang up a connected call;
    // 0 and 2 only close the dialog, 1 and 3 also leave the room
    private var type: Int = 0

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var cancelButton: TextView
    private lateinit var confirmButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        LiveLog.logInfo(getLogTag()) { "on create" }
        super.onCreate(savedInstanceState)
        type = arguments?.getInt("TYPE") ?: 0
        // The voice view model must already be in the root view model's map when this dialog is
        // created; otherwise creation fails here with IllegalStateException.
        val model: LiveRoomBaseViewModel? = rootViewModel.viewModelMap[LiveRoomVoiceViewModel::class.java]
        if (model !is LiveRoomVoiceViewModel) {
            throw IllegalStateException(LiveRoomVoiceViewModel::class.java.name + " was not injected !")
        }
        viewModel = model
    }

    override fun onStart() {
        LiveLog.logInfo(getLogTag()) { "on start" }
        super.onStart()
        dialog.window?.run {
            // Fixed at 270 dp wide, with the height wrapping the content.
            setLayout(DensityUtils.dipToPx(context, 270f), ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(.6f)
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LiveLog.logInfo(getLogTag()) { "on create view" }
        return inflater.inflate(R.layout.bili_live_fragment_voice_confirm_exit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LiveLog.logInfo(getLogTag()) { "on view created" }
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.title)
        contentView = view.findViewById(R.id.content)
        cancelButton = view.findViewById(R.id.cancel)
        confirmButton = view.findViewById(R.id.confirm)

        cancelButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)

        // These read type, which onCreate has already set before the view is created.
        updateTitle()
        updateContent()
        updateCancelButton()
    }

    private fun updateTitle() {
        titleView.setText(when (type) {
            // Unknown types fall back to the same title, body and cancel text as type 0.
            0, 1 -> R.string.live_voice_voice_cancel_apply
            2 -> R.string.live_voice_voice_cut_off
            3 -> R.string.live_voice_voice_will_stop
            else -> R.string.live_voice_voice_cancel_apply
        })
    }

    private fun updateContent() {
        contentView.setText(when (type) {
            0 -> R.string.live_voice_voice_wait_will_be_picked
            1 -> R.string.live_voice_voice_leave_room_will_cancel_apply
            2 -> R.string.live_voice_connecting_and_are_you_sure_to_stop
            3 -> R.string.live_voice_voice_leave_room_will_stop_connect
            else -> R.string.live_voice_voice_wait_will_be_picked
        })
    }

    private fun updateCancelButton() {
        cancelButton.setText(when (type) {
            // Only type 2, where the call continues in the room, labels cancel as continuing the
            // connection; every other type shows a plain cancel.
            2 -> R.string.live_voice_continue_connect
            else -> R.string.live_voice_cancel
        })
    }

    override fun onClick(v: View?) {
        // Cancel or any other clicked view just dismisses; only confirm triggers a view model
        // call.
        if (v == confirmButton) {
            when (type) {
                0 -> {
                    // Withdraws the pending request with createVoiceApply("cancel", 1), then
                    // closes only the dialog.
                    viewModel.createVoiceApply("cancel", 1)
                    dismissAllowingStateLoss()
                }
                1 -> {
                    viewModel.createVoiceApply("cancel", 1)
                    // Leaves the room by finishing the activity; if the fragment is detached,
                    // getActivity is null and nothing closes.
                    getActivity()?.finish()
                }
                2 -> {
                    // Ends the connected call, but the user stays in the room.
                    viewModel.hangUpVoice()
                    dismissAllowingStateLoss()
                }
                3 -> {
                    viewModel.hangUpVoice()
                    getActivity()?.finish()
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Rotation or any other configuration change closes the dialog instead of laying it out
        // again.
        dismissAllowingStateLoss()
    }

    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        // A cached null is treated as a miss and searched again; before the view exists this
        // returns null.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
