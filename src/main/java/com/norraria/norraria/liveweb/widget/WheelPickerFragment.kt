package com.norraria.norraria.liveweb.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.norraria.norraria.liveweb.callhandler.WheelPickerItem

/**
 * A dialog for a live web page's select panel: the title from the arguments, a wheel of the items'
 * texts and an OK button, which hands the chosen item's value to the listener and closes.
 */
class WheelPickerFragment : DialogFragment() {

    interface WheelPickerListener {
        fun onValueSelected(value: String)
    }

    private var listener: WheelPickerListener? = null

    fun setListener(listener: WheelPickerListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val items = arguments?.getParcelableArrayList<WheelPickerItem>(KEY_WHEEL_ITEMS) ?: arrayListOf()
        val title = TextView(context).apply { text = arguments?.getString(KEY_TITLE) }
        val picker = LiveNumberPicker(context, null).apply {
            if (items.isNotEmpty()) {
                displayedValues = items.map { it.text }.toTypedArray()
                maxValue = items.size - 1
            }
        }
        val confirm = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                items.getOrNull(picker.value)?.let { listener?.onValueSelected(it.value) }
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(picker)
            addView(confirm)
        }
    }

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_WHEEL_ITEMS = "key_wheel_items"
    }
}
