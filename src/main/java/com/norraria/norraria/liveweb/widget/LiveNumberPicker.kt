/*
 * Extends the platform NumberPicker so its divider color, wheel text color, size, style, font and
 * editability can be set from layout attributes or at runtime. The constructor reads the styled
 * attributes into the properties, and each property setter pushes its change into the picker
 * straight away. The divider drawable, the wheel Paint and the inner EditText are reached through
 * reflection on private NumberPicker fields and become null when that fails, so the matching
 * styling is then skipped without error. All text-related setters funnel into updateTypeface,
 * which rebuilds the typeface and applies color and size to both the wheel paint and the input
 * field.
 */
package com.norraria.norraria.liveweb.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.NumberPicker
import app.player.LiveWebResources

class LiveNumberPicker : NumberPicker {

    var dividerColor: Int = 0
        set(value) {
            field = value

            // SRC_IN replaces the divider's color while keeping its shape; the attribute default 0
            // is fully transparent, so with no color given the divider disappears.
            setNumberPickerDividerColor?.colorFilter = PorterDuffColorFilter(dividerColor, PorterDuff.Mode.SRC_IN)
        }

    // NumberPicker has its own getTextColor/setTextColor since API 29: this property keeps other JVM names.
    @get:JvmName("getWheelTextColor")
    @set:JvmName("setWheelTextColor")
    var textColor: Int = Color.BLACK
        set(value) {
            field = value

            updateTypeface()
        }

    var textStyle = 0
        set(value) {
            field = value

            updateTypeface()
        }

    var textSize = 40
        set(value) {
            field = value

            updateTypeface()
        }

    var editable: Boolean = false
        set(value) {
            field = value

            // Blocking descendant focus keeps the inner EditText from taking focus, so the value
            // can then only be changed by scrolling the wheel.
            descendantFocusability = if (editable) FOCUS_AFTER_DESCENDANTS else FOCUS_BLOCK_DESCENDANTS
        }

    var fontName: String? = null
        set(value) {
            field = value

            updateTypeface()
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Each assignment runs its property setter, so the divider and typeface are applied while
        // the attributes are read, and updateTypeface runs several times before fontName, the last
        // one, is set.
        context.theme.obtainStyledAttributes(attrs, LiveWebResources.Styleable.LiveNumberPicker, 0, 0).also {
            dividerColor = it.getColor(LiveWebResources.Styleable.LiveNumberPicker_mnpSeparatorColor, 0)
            textColor = it.getColor(LiveWebResources.Styleable.LiveNumberPicker_mnpTextColor, Color.BLACK)
            textSize = it.getDimensionPixelSize(LiveWebResources.Styleable.LiveNumberPicker_mnpTextSize, 40)
            textStyle = it.getInt(LiveWebResources.Styleable.LiveNumberPicker_mnpTextColor, Typeface.NORMAL)
            editable = it.getBoolean(LiveWebResources.Styleable.LiveNumberPicker_mnpEditable, false)
            wrapSelectorWheel = it.getBoolean(LiveWebResources.Styleable.LiveNumberPicker_mnpWrapped, false)
            fontName = it.getString(LiveWebResources.Styleable.LiveNumberPicker_mnpFontname)
        }.recycle()

        // Drops every input filter installed on the inner field, so typed text is not limited by
        // them.
        clearInputFilters()
    }

    private val inputEditText: EditText? by lazy {
        try {
            NumberPicker::class.java.getDeclaredField("mInputText").apply {
                isAccessible = true
            }.get(this) as EditText
        } catch (e: Exception) {
            null
        }
    }

    private val wheelPaint: Paint? by lazy {
        try {
            NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint").apply {
                isAccessible = true
            }.get(this) as Paint
        } catch (e: Exception) {
            null
        }
    }

    private val setNumberPickerDividerColor: Drawable? by lazy {
        // Looking the field up by name gives null when it does not exist; casting that null then
        // throws inside the try, so a missing field and a failed read both end as null.
        val field = NumberPicker::class.java.declaredFields.find { it.name == "mSelectionDivider" }
        try {
            field?.apply {
                isAccessible = true
            }?.get(this) as Drawable
        } catch (e: Exception) {
            null
        }
    }

    private fun clearInputFilters() {
        inputEditText?.filters = arrayOf<InputFilter>()
    }

    private fun updateTypeface() {
        val typeface = if (fontName != null) {
            // A set fontName wins over textStyle: the style is only used with the default
            // typeface.
            Typeface.createFromAsset(context.assets, "fonts/$fontName")
        } else {
            Typeface.create(Typeface.DEFAULT, textStyle)
        }

        wheelPaint?.run {
            color = textColor
            textSize = this@LiveNumberPicker.textSize.toFloat()
            this.typeface = typeface

            // only the first child is used, and only when it is an EditText
            (0 until childCount).map { getChildAt(it) as? EditText }.firstOrNull()?.run {
                setTextColor(textColor)
                // The pixel size is turned into sp and then set with the SP unit, which scales it
                // back, so the field matches the wheel paint: 40 px at scaledDensity 2 becomes 20
                // sp, drawn as 40 px.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    convertPxToSp(this@LiveNumberPicker.context, this@LiveNumberPicker.textSize.toFloat())
                )
                inputType = InputType.TYPE_CLASS_NUMBER
                this.typeface = typeface
                // The redraw only happens here, once an EditText child was found, so the new paint
                // values show on the wheel.
                this@LiveNumberPicker.invalidate()
            }
        }

    }

    private fun convertPxToSp(context: Context, value: Float): Float {
        return value / context.resources.displayMetrics.scaledDensity
    }

    companion object

}
