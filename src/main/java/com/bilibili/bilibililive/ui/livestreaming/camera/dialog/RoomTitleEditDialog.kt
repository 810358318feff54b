/*
 * Shows a bottom popup in which the streamer edits the live room title. newInstance packs the room
 * id and current title into the fragment arguments, and bindView reads them back and fills the
 * edit field. The confirm button and the keyboard's Done action both take the field's text, pass
 * it to the view model's updateRoomTitle, and dismiss the dialog. The view model is found lazily
 * in the host activity's view model map. Once the dialog is shown, onShow focuses the field and
 * opens the soft keyboard.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import app.player.DensityUtils2
import app.player.KeyboardUtils
import app.player.ResourceIds3

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraHostActivity
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import com.bilibili.norraria.dialog.PopupDialog

import tv.danmaku.android.log.BLog

class RoomTitleEditDialog : PopupDialog(), View.OnClickListener, TextView.OnEditorActionListener {
    private var roomId: Long = 0
    /**
     * Holds the title from the arguments, then the edited text once the user confirms; it stays
     * null until bindView runs with arguments.
     */
    var title: String? = null
        private set
    /**
     * Only resolved on the first confirm, and the cast means the dialog must be hosted by
     * CameraHostActivity. The exact class key is tried first. If it is absent, the first entry
     * whose key is a subclass or superclass of CameraStreamingViewModel is used. If nothing
     * matches, or the exact entry is another type, an error is logged and null is returned, so
     * title updates are silently skipped.
     */
    private val mViewModel: CameraStreamingViewModel? by lazy {
        val parentActivity = context as CameraHostActivity
        var viewModel: LiveStreamingBaseViewModel? = parentActivity.viewModels[CameraStreamingViewModel::class.java]
        if (viewModel == null) {
            for ((key, value) in parentActivity.viewModels) {
                if (CameraStreamingViewModel::class.java.isAssignableFrom(key!!) || key.isAssignableFrom(CameraStreamingViewModel::class.java)) {
                    return@lazy value as CameraStreamingViewModel
                }
            }
        }

        if (viewModel !is CameraStreamingViewModel) {
            BLog.e("IllegalStateException " + CameraStreamingViewModel::class.java.name + " was not injected !")
            viewModel = null
        }
        viewModel as CameraStreamingViewModel?
    }
    private lateinit var mEditText: EditText
    private lateinit var mButton: Button

    override fun isShowFromBottom(): Boolean {
        return true
    }

    /**
     * Converts 48 dp to pixels through the application context rather than the dialog's.
     */
    override fun getBottomHeight(): Int = DensityUtils2.dp2px(BiliContext.getApplication(), 48f)

    override fun getRightWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutRes(): Int {
        return ResourceIds3.LayoutIds.window_liveroom_title_edit
    }

    /**
     * Initialises the lateinit views used by every later callback. If there are no arguments,
     * roomId stays 0, title stays null and the field shows empty.
     */
    override fun bindView(view: View) {
        mEditText = view.findViewById<EditText>(ResourceIds3.ViewIds.edit_text)
        mButton = view.findViewById<Button>(ResourceIds3.ViewIds.button)

        val bundle = this.arguments
        if (bundle != null) {
            roomId = bundle.getLong(roomIdKey)
            title = bundle.getString(titleKey)
        }

        mEditText.setText(title)

        mButton.setOnClickListener(this)
        mEditText.setOnEditorActionListener(this)
    }

    /**
     * Only IME_ACTION_DONE confirms; any other action returns false so the editor handles it
     * normally. Empty text is sent as is.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            title = mEditText.text.toString()
            mViewModel?.updateRoomTitle(roomId, title ?: "")
            dismiss()
            return true
        }
        return false
    }

    /**
     * Follows the same confirm path as the Done action, but only for the button id; clicks on
     * other views do nothing.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == ResourceIds3.ViewIds.button) {
                title = mEditText.text.toString()
                mViewModel?.updateRoomTitle(roomId, title ?: "")
                dismiss()
            }
        }
    }

    /**
     * Focuses the field, moves the cursor to the end of the existing title and shows the keyboard
     * after a 400 ms post. Context is checked again because the dialog may have been detached by
     * the time the post runs.
     */
    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)

        mEditText.postDelayed({
            mEditText.requestFocus()
            mEditText.setSelection(mEditText.text.toString().length)
            context?.let {
                KeyboardUtils.showSoftInput(it, mEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 400)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        private val roomIdKey = "room_id"
        private val titleKey = "title"

        /**
         * The argument keys written here are the same ones bindView reads back.
         */
        fun newInstance(roomId: Long, title: String): RoomTitleEditDialog {
            val bundle = Bundle()
            bundle.putLong(roomIdKey, roomId)
            bundle.putString(titleKey, title)
            val dialog = RoomTitleEditDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
