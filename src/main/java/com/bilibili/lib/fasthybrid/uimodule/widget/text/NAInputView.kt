/*
 * Styles and places an EditText from a TextOption inside a FrameLayout and manages its cursor.
 * applyOptions maps the option's length limit, value, box size, padding, scroll-adjusted margins,
 * colors, input type, typeface, IME action and enabled state onto the view, then requests layout.
 * updateSelection sets password masking and places the selection or cursor from the option's
 * focus, selection and cursor fields. Password text is shown through a custom transformation that
 * masks every character.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.support.v4.view.ViewCompat
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.TextStyle
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.parseColorOr

class NAInputView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null):EditText(context,attributeSet) {

    /**
     * One shared instance, so each password update assigns the same transformation object.
     */
    private val passwordTransformation = PasswordTransformation()
    init {
        // Removes the default EditText background so only the padding set from the style applies.
        ViewCompat.setBackground(this,null)
        // 去掉字体上下padding
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
    }


    fun applyOptions(options: TextOption, scrollOffset: Point) {
        val style = options.styles
        // filter
        if (options.maxlength < 0) {
            // A negative maxlength removes any length limit but keeps every other filter.
            filters = filters.filter {
                it !is InputFilter.LengthFilter
            }.toTypedArray()
        } else {
            // Any old LengthFilter is replaced, so the limit never stacks; e.g. maxlength 5 leaves
            // exactly one LengthFilter(5).
            val newFilters = filters.filter {
                it !is InputFilter.LengthFilter
            }.toTypedArray() + InputFilter.LengthFilter(options.maxlength)
            filters = newFilters
        }
        // 超出maxlength时直接截断value
        if (!TextUtils.isEmpty(options.value) && options.maxlength > 0 && options.value.length > options.maxlength) {
            // e.g. maxlength 5 and value "abcdefg" give "abcde"; setText runs only when the text
            // differs from the current text.
            val handledValue = options.value.substring(0, options.maxlength)
            if (handledValue != text.toString()) {
                setText(handledValue)
            }
        } else if (options.value != text.toString()) {
            setText(options.value)
        }
        // text input的大小应该是left + right + width
        val w = style.left + style.right + style.width
        val h = style.top + style.bottom + style.height
        // Existing params must be FrameLayout.LayoutParams, or the casts below throw.
        val layoutParams = layoutParams ?: FrameLayout.LayoutParams(0, 0)
        layoutParams.width = w.dpToPx(context)
        setPadding(style.left.dpToPx(context), style.top.dpToPx(context), style.right.dpToPx(context), style.bottom.dpToPx(context))
        layoutParams.height = h.dpToPx(context)
        (layoutParams as FrameLayout.LayoutParams).leftMargin = style.x.dpToPx(context) - scrollOffset.x
        (layoutParams as FrameLayout.LayoutParams).topMargin = if (style.fixed) style.y.dpToPx(context) else style.y.dpToPx(context) - scrollOffset.y
        setTextColor(context.parseColorOr(style.color, android.R.color.black))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.fontSize.toFloat())
        when (style.textAlign) {
            TextStyle.CENTER -> gravity = Gravity.CENTER
            TextStyle.RIGHT -> gravity = Gravity.END or Gravity.CENTER_VERTICAL
            else -> gravity = Gravity.CENTER_VERTICAL
        }
        alpha = style.opacity
        // Newly created params are attached here; existing ones were changed in place and take
        // effect through requestLayout at the end.
        if (this.layoutParams == null) {
            this.layoutParams = layoutParams
        }
        hint = options.placeholder
        setHintTextColor(context.parseColorOr(options.placeholderStyle.color, android.R.color.black))

        // Password takes precedence over type, and an unknown type gives TYPE_NULL.
        val type = if (options.password) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            when (options.type) {
                "idcard" -> InputType.TYPE_CLASS_TEXT
                "number" -> InputType.TYPE_CLASS_NUMBER
                "text" -> InputType.TYPE_CLASS_TEXT
                "digit" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                else -> InputType.TYPE_NULL
            }
        }
        if (inputType != type) {
            inputType = type
        }
        // Unknown weights map to NORMAL, and any exception while creating the typeface falls back
        // to Typeface.DEFAULT.
        val typeface: Typeface = try {
            val family = style.fontFamily
            val weight = style.fontWeight
            Typeface.create(family, when (weight) {
                "normal" -> Typeface.NORMAL
                "bold" -> Typeface.BOLD
                else -> Typeface.NORMAL
            })
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
        setTypeface(typeface)
        // The confirm action is used only when inputType is exactly TYPE_CLASS_TEXT ("text" or
        // "idcard"); password, which adds a variation flag, and number types always get DONE.
        val imeOptions = if (inputType == InputType.TYPE_CLASS_TEXT && options.confirmType.length > 0) {
            when (options.confirmType) {
                "send" -> EditorInfo.IME_ACTION_SEND
                "search" -> EditorInfo.IME_ACTION_SEARCH
                "next" -> EditorInfo.IME_ACTION_NEXT
                "go" -> EditorInfo.IME_ACTION_GO
                "done" -> EditorInfo.IME_ACTION_DONE
                else -> EditorInfo.IME_ACTION_DONE
            }
        } else {
            EditorInfo.IME_ACTION_DONE
        }
        setImeOptions(imeOptions)
        isEnabled = !options.disabled
        requestLayout()
    }

    fun updateSelection(options: TextOption,hacked:Boolean){
        // Assigned on every call, so turning password off removes the masking.
        transformationMethod = if (options.password) passwordTransformation else null
        // When hacked is true the selection is left untouched.
        if(options.focus && !hacked){
            // The end is clamped to the text length: with length 5, start 2 and end 10 the
            // selection becomes 2..5.
            val endIndex = Math.min(length(),options.selectionEnd)
            if(options.selectionStart < 0 || endIndex < options.selectionStart){
                // An invalid range falls back to the cursor; a negative or too large cursor puts
                // the caret at the end.
                if(options.cursor < 0 || length() < options.cursor) setSelection(length()) else setSelection(Math.min(length(),options.cursor))
            }else{
                setSelection(options.selectionStart,endIndex)
            }
        }else if(!hacked && !options.focus){
            // An unfocused input keeps its caret at the end of the text.
            setSelection(length())
        }
    }

    /**
     * Every character reads as '*', including those of any subSequence.
     */
    class MaskedCharSequence(private val mSource:CharSequence):CharSequence{
        override fun get(index: Int): Char = '*'

        /**
         * Length matches the source, so cursor and selection positions line up with the real text.
         */
        override val length:Int
            get() = mSource.length

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = MaskedCharSequence(mSource.subSequence(startIndex,endIndex))
    }

    /**
     * getTransformation returns a fully masked sequence, so every character, including the one
     * just typed, reads as '*'.
     */
    private class PasswordTransformation :PasswordTransformationMethod(){
        override fun getTransformation(source: CharSequence, view: View?): CharSequence {
            return MaskedCharSequence(source)
        }
    }
}
