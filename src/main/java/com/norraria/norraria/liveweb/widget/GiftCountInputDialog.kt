package com.norraria.norraria.liveweb.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.player.ToastHelper
import com.norraria.norraria.liveweb.callhandler.ValidateRule

/**
 * Asks for a count: one input (the hint, at most [maxLength] digits) and an OK button. OK checks
 * the text against each rule in turn, as the page's script would test it; the first rule that
 * finds no match shows its message and the dialog stays. A text that passes them all goes to
 * [onInput] and the dialog closes. An empty input is not handed on.
 */
class GiftCountInputDialog(
    activity: Activity,
    private val hint: String,
    private val rules: List<ValidateRule>,
    private val maxLength: Int,
    private val onInput: (String) -> Unit
) : Dialog(activity) {

    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        input = EditText(context).apply {
            hint = this@GiftCountInputDialog.hint
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        val confirm = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener { submit() }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(confirm)
        })
    }

    private fun submit() {
        val text = input.text.toString()
        if (text.isEmpty()) {
            return
        }
        val failed = rules.firstOrNull { !Regex(it.regex).containsMatchIn(text) }
        if (failed != null) {
            ToastHelper.showShort(context, failed.message)
            return
        }
        onInput(text)
        dismiss()
    }
}
