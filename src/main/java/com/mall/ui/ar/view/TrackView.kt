/*
 * A View that lets each DrawCallback paint on the same canvas after the view's own drawing, so the
 * callbacks' output appears on top.
 */
package com.mall.ui.ar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

class TrackView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {
    interface DrawCallback {
        fun onDraw(canvas: Canvas?)
    }

    private val drawCallbacks = LinkedList<DrawCallback>()

    /**
     * This is synchronized on the view instance, so drawing cannot overlap any other code that
     * locks the same instance.
     */
    @Synchronized
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        for (callback in drawCallbacks) {
            callback.onDraw(canvas)
        }
    }
}
