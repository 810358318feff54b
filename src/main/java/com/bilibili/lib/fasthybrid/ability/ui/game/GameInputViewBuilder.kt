/*
 * Collects input-box settings, each with a default, and then build applies all of them to the view
 * returned by GameInputView.getInstance.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.content.Context
import android.support.annotation.Keep
import android.widget.FrameLayout

@Keep
data class GameInputViewBuilder(
    var defaultValue: String = "",
    var maxLength: Int = 0,
    var multiple: Boolean = false,
    var confirmHold: Boolean = true,
    var confirmType: String = "done",
    var rootView: FrameLayout? = null,
    var callback: GameInputCallback? = null
) {

    /**
     * Every call sets all seven properties, so default values overwrite whatever the returned view
     * held before. rootView and callback are passed on even when they are null.
     */
    fun build(context: Context): GameInputView {
        val inputView = GameInputView.getInstance(context)
        inputView.updateText(defaultValue)
        inputView.setMaxLength(maxLength)
        inputView.setMultiLine(multiple)
        inputView.setKeepOpen(confirmHold)
        inputView.setImeAction(confirmType)
        inputView.attachTo(rootView)
        inputView.setListener(callback)
        return inputView
    }
}
