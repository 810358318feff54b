/*
 * A single shared dialog click listener whose onClick does nothing, so a button that uses it only
 * closes its dialog.
 */
package com.bilibili.bplus.following.help

import android.content.DialogInterface

internal class NoOpClickListener private constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }

    companion object {
        val INSTANCE: NoOpClickListener = NoOpClickListener()
    }
}
