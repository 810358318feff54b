/*
 * Shows a loading indicator inflated from mall_dialog_tv_loading and drives the AnimationDrawable
 * on its icon. The animation starts when the view attaches to a window and stops when it detaches.
 * show and hide only switch between VISIBLE and GONE, so they do not start or stop the animation.
 */
package com.mall.ui.ar.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.R

class ModLoadingView @JvmOverloads
constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
): FrameLayout(context, attributeSet, defStyle) {

    // This is lazy so that the lookup runs after init has inflated the layout into this frame.
    private val imageView by lazy { findViewById<ImageView>(R.id.icon) }

    init {
        View.inflate(context, R.layout.mall_dialog_tv_loading, this)
    }

    fun show() = visibility(true)

    fun hide() = visibility(false)

    private fun visibility(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val drawable = imageView.drawable
        // Only an AnimationDrawable has frames to run; any other drawable, or no drawable, is left
        // alone.
        if (drawable != null && drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val drawable = imageView.drawable
        if (drawable != null && drawable is AnimationDrawable) {
            drawable.stop()
        }
    }
}
