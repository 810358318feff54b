/*
 * Fluent base for building tip styles: a subclass names itself as T so each setter returns the
 * concrete builder, and it supplies newStyle and display. Assigning style first overwrites it with
 * defaultStyle, and chained setters then edit that working style. build or buildStyle copy it into
 * a fresh style, resolve theme colors and return it, or null when the text is blank. The working
 * style stays on the builder, and reset clears only the two flags.
 */
package app.player

import android.content.Context
import android.os.Build
import android.support.annotation.ColorRes

abstract class TipBuilder<T : TipBuilder<T, V>, V : TipStyle>(
    private val context: Context,
    private val defaultStyle: V?
) {
    /**
     * Assigning a style copies defaultStyle over it, so anything set on that style beforehand is
     * lost; assign it before calling the setters.
     */
    protected var style: V? = null
        set(style) {
            field = style
            copyStyle(defaultStyle, style)
        }
    @JvmField
    var dismissOnTap = false
    /**
     * Feeds both hasOffset and sticky in build, and is cleared by reset.
     */
    @JvmField
    var persistent = false

    /**
     * Does nothing if either side is null. cornerRadii is assigned rather than copied element by
     * element, so both styles then hold the same array.
     */
    protected fun copyStyle(defaultStyle: V?, style: V?) {
        if (style != null && defaultStyle != null) {
            style.setColors(
                defaultStyle.backgroundColor,
                defaultStyle.textColor,
                defaultStyle.borderColor
            )
            style.padding = defaultStyle.padding
            style.maxWidth = defaultStyle.maxWidth
            style.strokeWidth = defaultStyle.strokeWidth
            style.elevation = defaultStyle.elevation
            style.cornerRadii = defaultStyle.cornerRadii
            style.paddingTop = defaultStyle.paddingTop
            style.paddingStart = defaultStyle.paddingStart
            style.verticalPadding = defaultStyle.verticalPadding
            style.verticalPaddingEnd = defaultStyle.verticalPaddingEnd
            style.maxHeight = defaultStyle.maxHeight
            style.maxLines = defaultStyle.maxLines
            style.cancelable = defaultStyle.cancelable
            style.alphaFactor = defaultStyle.alphaFactor
            style.offset = defaultStyle.offset
            style.text = defaultStyle.text
            style.sticky = defaultStyle.sticky
        }
    }

    /**
     * Each setter forwards to the style only when one is set, and it returns the builder for
     * chaining.
     */
    fun setBackgroundRes(@ColorRes colorRes: Int): T {
        if (null != style) {
            style!!.setBackgroundRes(colorRes)
        }
        return self()
    }

    fun setBackgroundFillColor(colorString: String?): T {
        if (null != style) {
            style!!.setBackgroundFillColor(colorString)
        }
        return self()
    }

    fun setBackgroundFill(colorIntValue: Int): T {
        if (null != style) {
            style!!.setBackgroundFill(colorIntValue)
        }
        return self()
    }

    fun setBackgroundTintColor(colorString: String?): T {
        if (null != style) {
            style!!.setBackgroundTintColor(colorString)
        }
        return self()
    }

    fun setTextRes(@ColorRes colorRes: Int): T {
        if (null != style) {
            style!!.setTextRes(colorRes)
        }
        return self()
    }

    fun setTextFillColor(colorString: String?): T {
        if (null != style) {
            style!!.setTextFillColor(colorString)
        }
        return self()
    }

    fun setTextFill(colorIntValue: Int): T {
        if (null != style) {
            style!!.setTextFill(colorIntValue)
        }
        return self()
    }

    fun setTextTintColor(colorString: String?): T {
        if (null != style) {
            style!!.setTextTintColor(colorString)
        }
        return self()
    }

    fun setPadding(padding: Int): T {
        if (null != style) {
            style!!.padding = padding
        }
        return self()
    }

    fun setOffset(offset: Int): T {
        if (null != style) {
            style!!.offset = offset
        }
        return self()
    }

    fun setStrokeWidth(strokeWidth: Int): T {
        if (null != style) {
            style!!.strokeWidth = strokeWidth
        }
        return self()
    }

    fun setText(text: CharSequence?): T {
        if (null != style) {
            style!!.text = text
        }
        return self()
    }

    fun setHorizontalMargin(horizontalMargin: Int): T {
        if (null != style) {
            style!!.setHorizontalMargin(horizontalMargin)
        }
        return self()
    }

    fun setVerticalMargin(verticalMargin: Int): T {
        if (null != style) {
            style!!.setVerticalMargin(verticalMargin)
        }
        return self()
    }

    fun setBorderFillColor(colorString: String?): T {
        if (null != style) {
            style!!.setBorderFillColor(colorString)
        }
        return self()
    }

    fun setBorderFill(colorIntValue: Int): T {
        if (null != style) {
            style!!.setBorderFill(colorIntValue)
        }
        return self()
    }

    fun setBorderTintColor(colorString: String?): T {
        if (null != style) {
            style!!.setBorderTintColor(colorString)
        }
        return self()
    }

    /**
     * Casts this to the subclass type named by T, which lets the setters return the concrete
     * builder.
     */
    private fun self(): T {
        return if (this is TipBuilder<*, *>) {
            this as T
        } else {
            throw IllegalStateException(
                "Please add generics type for child class first, the generic type must be child type of " + TipBuilder::class.java.simpleName
            )
        }
    }

    abstract fun newStyle(): V
    abstract fun display(hasOffset: Boolean)
    fun reset() {
        dismissOnTap = false
        persistent = false
    }

    fun build(): V? {
        // A persistent tip keeps its offset and is sticky; otherwise the offset is zeroed.
        return buildStyle(persistent, persistent)
    }

    fun buildStyle(hasOffset: Boolean, sticky: Boolean): V? {
        val text = style?.text
        // Missing or blank text means there is nothing to show, so no style is built.
        if (text.isNullOrBlank()) {
            return null
        }
        val tipStyle = newStyle()
        // Copying into a new instance leaves the builder's working style untouched for later
        // builds.
        copyStyle(style, tipStyle)
        // Below Lollipop, maxHeight is capped, so the TipStyle default of 60 becomes 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && tipStyle.maxHeight > 12) {
            tipStyle.maxHeight = 12
        }
        // Colors resolve after copying, so the display colors reflect the final color settings and
        // the current night mode.
        tipStyle.applyTheme(context)
        // Set after the copy so the argument wins over the copied value.
        tipStyle.sticky = sticky
        if (!hasOffset) {
            tipStyle.offset = 0
        }
        return tipStyle
    }

    fun show() {
        display(false)
    }
}
