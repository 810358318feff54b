/*
 * Shared dialog button listener that only dismisses the dialog, used for cancel.
 */
package com.bilibili.music.app.ui.contribute

import android.content.DialogInterface

internal val dismissDialogClickListener = object : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, which: Int) {
        d.dismiss()
    }
}
