/*
 * Shows a bottom-sheet dialog with edit-cover, reselect-cover and cancel buttons; init builds it
 * from a layout and makes the dialog itself handle every button click. onClick forwards edit or
 * reselect to the optional CoverEntranceListener and then dismisses, while cancel only dismisses.
 * With no listener set through setOnCoverEntryActionListener, any of these clicks simply closes
 * the sheet.
 */
package com.bilibili.upper.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.View
import app.player.EditUtils
import app.player.ResourceIds9

class CoverEntranceDialog(context: Context) :
        BottomSheetDialog(context), View.OnClickListener {
    private var listener: CoverEntranceListener? = null
    private var editButton: View? = null
    private var reselectButton: View? = null
    private var cancelButton: View? = null

    init {
        setContentView(ResourceIds9.layout.bili_app_dialog_cover_entrance)
        bindViews()
        setClickListeners()
    }

    private fun bindViews() {
        // The fields are nullable because findViewById returns null for an id the layout lacks,
        // and the safe calls below skip such buttons.
        editButton = findViewById(ResourceIds9.id.tv_edit_cover)
        reselectButton = findViewById(ResourceIds9.id.tv_reselect_cover)
        cancelButton = findViewById(ResourceIds9.id.tv_cancel)
    }

    private fun setClickListeners() {
        editButton?.setOnClickListener(this)
        reselectButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Clicks are ignored, and the dialog stays open, whenever EditUtils.isFastClick() returns
        // true.
        if (EditUtils.isFastClick()) {
            return
        }
        val id = v.id
        when (id) {
            ResourceIds9.id.tv_edit_cover -> {
                listener?.onEditCover()
                dismiss()
            }
            ResourceIds9.id.tv_reselect_cover -> {
                listener?.onReselectCover()
                dismiss()
            }
            ResourceIds9.id.tv_cancel -> dismiss()
        }
    }

    fun setOnCoverEntryActionListener(coverEntranceListener: CoverEntranceListener) {
        listener = coverEntranceListener
    }

    interface CoverEntranceListener {
        fun onEditCover()
        fun onReselectCover()
    }
}
