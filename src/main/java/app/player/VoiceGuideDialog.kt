/*
 * Full-screen transparent guide dialog that closes on any tap and records in default shared
 * preferences that it has been shown. onStart writes the flag once a window exists.
 * isVoiceGuideShown reads the flag back and returns false until the first display.
 */
package app.player

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import kotlin.jvm.JvmStatic

class VoiceGuideDialog : LiveRoomDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_app_view_voice_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is styled only when the dialog already has one. The transparent background
        // leaves the inflated layout as the only visible surface.
        val window = dialog.window
        if (window != null) {
            this.isCancelable = true
            dialog.setCanceledOnTouchOutside(true)
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
        }
        // A tap anywhere in the content dismisses the dialog. The state-loss variant avoids an
        // exception if state has already been saved.
        view.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setDimAmount(0.0f)
                // -1 is MATCH_PARENT for both width and height, and a dim amount of zero leaves
                // the content behind undimmed.
                window.setLayout(-1, -1)
                // The flag is set only after the dialog starts with a window.
                setVoiceGuideShown(true)
            }
        }
    }

    companion object {
        fun newInstance() = VoiceGuideDialog()

        @JvmStatic
        fun isVoiceGuideShown(): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(BiliContext.getApplication())
                    .getBoolean("key_of_room_voice_guide", false)
        }

        @JvmStatic
        fun setVoiceGuideShown(isShown: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(BiliContext.getApplication()).edit()
                    .putBoolean("key_of_room_voice_guide", isShown).apply()
        }
    }
}
