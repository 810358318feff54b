/*
 * Dialog click listener that dismisses the clicked dialog, whichever button was pressed.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
