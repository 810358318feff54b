/*
 * Outlines text by keeping a second, hidden TextView built from the same attributes, whose paint
 * strokes the glyphs in strokeColor. Text, gravity, visibility, layout params, measure specs and
 * layout bounds are copied onto it. onDraw draws it first, and the normal fill text is then drawn
 * on top, so the stroke shows only around the glyph edges.
 */
package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds5

/**
 * 描边TextView
 *
 */
class LiveStrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var strokeWidth: Float = 0f
    /**
     * Nullable and reached through ?. because TextView's constructor calls overrides such as
     * setText before this property is initialized.
     */
    private var strokeView: AppCompatTextView? = null
    private var strokeColor: Int = Color.WHITE

    init {
        initStroke(attrs)
    }

    private fun initStroke(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds5.StyleableIds.LiveStrokeTextView)
        // Defaults are white with zero width when the attributes are absent.
        strokeColor = typedArray.getColor(ResourceIds5.StyleableIds.LiveStrokeTextView_stroke_color, Color.WHITE)
        strokeWidth = typedArray.getDimension(ResourceIds5.StyleableIds.LiveStrokeTextView_stroke_width, 0f)
        typedArray.recycle()
        // Built from the same attrs so font, size and other text settings match the visible text.
        strokeView = AppCompatTextView(context, attrs)
        strokeView?.paint?.run {
            strokeWidth = this@LiveStrokeTextView.strokeWidth
            style = Paint.Style.STROKE
        }
        strokeView?.setTextColor(strokeColor)
        strokeView?.gravity = gravity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keeps the stroke text in step when text reached the view without passing through the
        // setText override below it.
        if (strokeView?.text == null || strokeView?.text != text) {
            strokeView?.text = text
            postInvalidate()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the same specs so the outline measures to the same size as the fill text.
        strokeView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        strokeView?.layout(left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super.onDraw so the fill text covers the inner half of the stroke.
        strokeView?.draw(canvas)
        super.onDraw(canvas)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        strokeView?.visibility = visibility
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        strokeView?.text = text
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        strokeView?.layoutParams = params
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        strokeView?.gravity = gravity
    }
}
