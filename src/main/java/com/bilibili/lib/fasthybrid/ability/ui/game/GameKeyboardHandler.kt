/*
 * Keeps the last shown game input view and forwards hide, update and destroy to it. Show, hide and
 * update each report through their callback with code 0. Before any show, hide and update only
 * report success, and destroy does nothing.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import app.player.ErrorLogger2
import com.bilibili.lib.fasthybrid.files.ReturnValue

class GameKeyboardHandler {

    private var inputView: GameInputView? = null

    fun show(view: GameInputView, callback: (ReturnValue<Any>) -> Unit) {
        // A later show replaces the stored view without hiding the earlier one.
        inputView = view
        inputView!!.show()

        callback(ReturnValue(null, 0, "showKeyboard:ok"))
    }

    fun hide(callback: (ReturnValue<Any>) -> Unit) {
        try {
            inputView?.hide()
            callback(ReturnValue(null, 0, "hideKeyboard:ok"))
        } catch (error: Exception) {
            callback(ReturnValue(null, 0, error.message ?: "hideKeyboard:fail"))
            ErrorLogger2.report(error)
        }
    }

    fun update(value: String, callback: (ReturnValue<Any>) -> Unit) {
        inputView?.updateText(value)
        callback(ReturnValue(null, 0, "updateKeyboard:ok"))
    }

    fun destroy() {
        inputView?.destroy()
    }
}
