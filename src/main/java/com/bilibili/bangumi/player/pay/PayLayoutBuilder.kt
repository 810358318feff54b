/*
 * Builds the pay prompt shown over the player from a PgcPlayerPayDialog, filling in the tips,
 * subtitle, button labels, right-button styling and bottom text.
 */
package com.bilibili.bangumi.player.pay

import android.content.Context
import android.view.ViewGroup
import app.player.ResourceIds2
import com.bilibili.bangumi.ui.widget.PGCPlayerPayLayout

class PayLayoutBuilder(private val context: Context) {
    companion object Factory {
        fun create(context: Context): PayLayoutBuilder {
            return PayLayoutBuilder(context)
        }
    }

    fun createLayout(dialog: PgcPlayerPayDialog, parent: ViewGroup): PGCPlayerPayLayout {
        val btnRight = dialog.btnRight
        val btnLeft = dialog.btnLeft
        // A null title or desc becomes empty text. The layout is returned hidden, so the caller
        // decides when to show it.
        return PGCPlayerPayLayout.createLayout(context, parent)
                .setTips(dialog.title ?: "")
                .setSubtitle(dialog.desc ?: "")
                .apply {
                    btnLeft?.let { setLeftButtonText(it.label) }
                    btnRight?.let {
                        setRightButtonText(it.label)
                        // Both "pay" and "pack" get the same dark yellow background; any other
                        // type keeps the layout's default.
                        when (it.type) {
                            "pay" -> this.setRightButtonBackground(ResourceIds2.Drawable2.shape_roundrect_yellow_dark)
                            "pack" -> this.setRightButtonBackground(ResourceIds2.Drawable2.shape_roundrect_yellow_dark)
                        }
                        // Only a "vip" right button gets a badge. An absent left, right or bottom
                        // entry leaves that part as the layout created it.
                        if ("vip" == it.type)
                            setRightBadge(dialog.badgeRight)
                    }
                    dialog.bottom?.let { setBottomText(it.label) }
                }.also { it.hide() }
    }
}
