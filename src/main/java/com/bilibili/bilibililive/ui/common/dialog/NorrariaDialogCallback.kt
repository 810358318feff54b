/*
 * Declares a callback that receives the NorrariaDialog an event concerns.
 */
package com.bilibili.bilibililive.ui.common.dialog

import com.bilibili.norraria.dialog.NorrariaDialog

interface NorrariaDialogCallback {
    fun onDialogEvent(dialog: NorrariaDialog)
}
