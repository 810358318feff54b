package com.bilibili.music.app.ui.menus.edit

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that hands the text to its function after each change. */
class TextChangedWatcher(private val onChanged: (Editable?) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) = onChanged(s)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
