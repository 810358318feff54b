package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice

import android.arch.lifecycle.Observer
import android.support.v4.app.DialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.VoiceModifyReasonFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView

/**
 * The room's voice link dialogs: shows the ones that the voice view model asks for (a rejected
 * application, the reason to change, the confirmation to leave) and closes the reason dialog
 * when it is told to.
 */
class LiveRoomVoiceView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity) {

    private val viewModel: LiveRoomVoiceViewModel =
        rootViewModel.viewModelMap[LiveRoomVoiceViewModel::class.java] as? LiveRoomVoiceViewModel
            ?: throw IllegalStateException("${LiveRoomVoiceViewModel::class.java.name} was not injected !")

    init {
        viewModel.showRejectDialog.observe(activity, TAG, Observer<Pair<Int, String>> {
            it?.let { (type, reason) -> show(CannotApplyDialogFragment.newInstance(type, reason), "CannotApplyDialogFragment") }
        })
        viewModel.showModifyDialog.observe(activity, TAG, Observer<Pair<Int, String>> {
            it?.let { (type, reason) -> show(VoiceModifyReasonFragment.newInstance(type, reason), MODIFY_REASON_TAG) }
        })
        viewModel.showConfirmCancelDialog.observe(activity, TAG, Observer<Int> {
            it?.let { type -> show(ConfirmExitDialogFragment.newInstance(type), "ConfirmExitDialogFragment") }
        })
        viewModel.dismissModifyReasonFragment.observe(activity, TAG, Observer<Boolean> {
            if (it == true) {
                (activity.supportFragmentManager.findFragmentByTag(MODIFY_REASON_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
            }
        })
    }

    private fun show(dialog: DialogFragment, tag: String) {
        if (!activity.isFinishing) {
            activity.supportFragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "LiveRoomVoiceView"
        private const val MODIFY_REASON_TAG = "VoiceModifyReasonFragment"
    }
}
