package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.content.DialogInterface

/** A 24-hour time picker: the listener hears the picked time, and the dialog's dismissal. */
class TimePickerDialog(context: Context, hourOfDay: Int, minute: Int) {
    private var listener: OnTimeSelectedListener? = null
    private val dialog = android.app.TimePickerDialog(context, { _, pickedHour, pickedMinute ->
        listener?.onTimeSelected(this, pickedHour, pickedMinute)
    }, hourOfDay, minute, true)

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener?) {
        this.listener = listener
        dialog.setOnDismissListener(listener)
    }

    fun show() {
        dialog.show()
    }

    interface OnTimeSelectedListener : DialogInterface.OnDismissListener {
        fun onTimeSelected(timePicker: TimePickerDialog, hourOfDay: Int, minute: Int)
    }
}
