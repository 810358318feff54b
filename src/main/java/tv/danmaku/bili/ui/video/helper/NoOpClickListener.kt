/*
 * Click listener that does nothing, so the button only closes its dialog.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
