/*
 * Hosts a game input child view, found by its "GameInputView" tag on first access.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class GameInputLayout(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    private val view by lazy {
        findViewWithTag<View>("GameInputView")
    }
}
