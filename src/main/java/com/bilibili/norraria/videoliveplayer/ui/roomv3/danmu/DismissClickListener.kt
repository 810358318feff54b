/*
 * Closes whichever dialog was clicked, whatever button was pressed, as one shared stateless
 * listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
