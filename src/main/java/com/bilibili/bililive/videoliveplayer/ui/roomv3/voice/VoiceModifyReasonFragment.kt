/*
 * Shows a bottom-docked dialog with close, cancel and modify buttons for the user's voice request,
 * with labels chosen by a numeric type. onCreate fetches the shared LiveRoomVoiceViewModel from
 * the room's root view model map. It also reads the type and original reason that newInstance put
 * in the arguments, then registers two observers. A click first reports an analytics event and
 * then hands off to the view model, which opens the edit dialog, opens a cancel confirmation or
 * sends a cancel request directly, before this dialog dismisses itself. The dialog also closes on
 * its own when the voice status moves away from 1, when the view model raises its dismiss flag, or
 * on any configuration change.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice

import android.arch.lifecycle.Observer
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.DensityUtils
import app.player.R
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment

class VoiceModifyReasonFragment : LiveRoomDialogFragment(),
    View.OnClickListener,
    LogTagProvider {

    override val logTag: String
        get() = "LiveVoiceModifyReasonFragment"

    private lateinit var mVoiceViewModel: LiveRoomVoiceViewModel
    private lateinit var mTvClose: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mTvModify: TextView
    private var originReason: String = ""
    /**
     * The type picks both the button labels and the cancel path: 1 uses the apply strings and the
     * confirm dialog, while any other value uses the remind strings; 2 sends the cancel at once.
     */
    private var type = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup must succeed before observeModifyState and observeApplyResult run, because
        // both read the lateinit mVoiceViewModel; a missing entry fails fast with an
        // IllegalStateException.
        val model = rootViewModel.viewModelMap[LiveRoomVoiceViewModel::class.java]
        if (model !is LiveRoomVoiceViewModel) {
            throw IllegalStateException(LiveRoomVoiceViewModel::class.java.name + " was not injected !")
        }
        mVoiceViewModel = model
        originReason = arguments?.getString(ORIGIN_REASON) ?: ""
        // The fallback of 2 applies only when arguments is null; a bundle without the key makes
        // Bundle.getInt return 0, which takes the "else" branches below.
        type = arguments?.getInt(TYPE) ?: 2
        observeModifyState()
        observeApplyResult()
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.let { window ->
            val params = DensityUtils.dipToPx(window.context, 156.5f)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, params)
            // A zero dim and a transparent background leave the room visible behind the sheet, so
            // only the inflated layout draws.
            window.setDimAmount(0f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.LiveCardDialogBottom)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_live_fragment_voice_modify_reason, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvCancel = view.findViewById(R.id.cancel)
        mTvModify = view.findViewById(R.id.modify)
        mTvClose = view.findViewById(R.id.close)
        mTvCancel.setOnClickListener(this)
        mTvModify.setOnClickListener(this)
        mTvClose.setOnClickListener(this)
        if (type == 1) {
            mTvCancel.setText(R.string.live_voice_cancel_apply)
            mTvModify.setText(R.string.live_voice_modify_apply_reason)
        } else {
            mTvCancel.setText(R.string.live_voice_cancel_remind)
            mTvModify.setText(R.string.live_voice_modify_remind_reason)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The dialog is closed rather than relaid out for the new configuration, so it never has
        // to rebuild its window sizing.
        dismissAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        if (v == mTvClose) {
            dismissAllowingStateLoss()
        } else if (v == mTvModify) {
            mVoiceViewModel.reportApplicationAlter(type)
            // The Triple carries type, the unchanged original reason and true, so whoever observes
            // showEditDialog can open the editor prefilled; this dialog then closes.
            mVoiceViewModel.showEditDialog.setValueSafely(Triple(type, originReason, true))
            dismissAllowingStateLoss()
        } else if (v == mTvCancel) {
            mVoiceViewModel.reportApplicationCancel(type)
            // For type 2, a "cancel" request goes out immediately; any other type first asks the
            // view model to show a confirmation dialog, passing 0.
            if (type == 2) {
                mVoiceViewModel.createVoiceApply("cancel", type)
            } else {
                mVoiceViewModel.showConfirmCancelDialog.setValueSafely(0)
            }
            dismissAllowingStateLoss()
        }
    }

    private fun observeModifyState() {
        mVoiceViewModel.currentVoiceStatus.observe(
            this,
            "LiveVoiceModifyReasonFragment",
            Observer<Int> { t ->
                if (t != null && t != 1) {
                    dismissAllowingStateLoss()
                }
            }
        )
    }

    private fun observeApplyResult() {
        mVoiceViewModel.dismissModifyReasonFragment.observe(
            this,
            "LiveVoiceModifyReasonFragment",
            Observer<Boolean> {
                if (it == true) {
                    dismissAllowingStateLoss()
                    // Setting the flag back to null clears the one-shot signal, so the stored true
                    // is not acted on again by a later observation.
                    mVoiceViewModel.dismissModifyReasonFragment.setValueSafely(null)
                }
            }
        )
    }

    companion object {
        private const val TYPE = "TYPE"
        private const val ORIGIN_REASON = "ORIGIN_REASON"

        /**
         * This is the only shown path that fills the arguments read in onCreate, so fragments
         * built here always carry both keys.
         */
        fun newInstance(type: Int, originReason: String): VoiceModifyReasonFragment {
            val reasonFragment = VoiceModifyReasonFragment()
            val args = Bundle()
            args.putInt(TYPE, type)
            args.putString(ORIGIN_REASON, originReason)
            reasonFragment.arguments = args
            return reasonFragment
        }
    }
}
