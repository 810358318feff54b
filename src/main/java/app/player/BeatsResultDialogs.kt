package app.player

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaJoinStormBeats

/** What joining a gift storm gave: the storm's content line, in a dialog the viewer closes. */
class BeatsResultDialogs : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
                .setMessage(arguments?.getString(KEY_CONTENT))
                .setPositiveButton(android.R.string.ok, null)
                .create()
    }

    companion object {
        private const val KEY_CONTENT = "content"

        @JvmStatic
        fun newInstance(result: NorraRiaJoinStormBeats, landscape: Boolean): BeatsResultDialogs {
            return BeatsResultDialogs().apply {
                arguments = Bundle().apply {
                    putString(KEY_CONTENT, result.mContent)
                }
            }
        }
    }
}
