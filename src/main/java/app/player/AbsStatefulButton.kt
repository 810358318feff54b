/*
 * Two-state button made of an icon and a text label in a centered horizontal row, with a separate
 * background, icon, tint, text color and text for the true and false states. Look values are read
 * from XML attributes in init, or later from a style through setButtonStyle, and kept in the
 * public fields. Nothing is drawn from them until onResult receives a state, so any change to the
 * fields only shows after the next onResult call.
 */
package app.player

import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.CallSuper
import android.support.annotation.ColorRes
import android.support.annotation.Dimension
import android.support.annotation.DrawableRes
import android.support.annotation.StyleRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bilibili.app.comm.channelsubscriber.BooleanCallback
import com.bilibili.app.comm.channelsubscriber.R
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * 有两种状态的点击控件
 */
@Deprecated(message = "migrated to StatefulButton")
abstract class AbsStatefulButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        TintLinearLayout(context, attrs, defStyleAttr), BooleanCallback {

    @DrawableRes
    var trueBackground: Int = 0
    @DrawableRes
    var falseBackground: Int = 0

    @ColorRes
    var trueTextColor: Int = 0
    @ColorRes
    var falseTextColor: Int = 0

    @DrawableRes
    var trueIcon: Int = 0
    @DrawableRes
    var falseIcon: Int = 0

    @Dimension
    var iconSize: Int = 0

    @Dimension
    var iconMargin: Int = 0

    @ColorRes
    var trueIconTint: Int = 0
    @ColorRes
    var falseIconTint: Int = 0

    /**
     * Pixel value; defaults to 12f when the attribute is absent, and since onResult applies it as
     * COMPLEX_UNIT_PX that means 12 px, not 12 sp.
     */
    @Dimension
    private var textSize: Float = 0.toFloat()

    /**
     * The "" start values are overwritten in applyAttributes, where TypedArray.getText yields null
     * for an absent attribute, so a missing trueText or falseText shows an empty label.
     */
    var trueText: CharSequence? = ""
    var falseText: CharSequence? = ""

    /**
     * Read from the attribute with default 0 and kept for callers and subclasses.
     */
    var updateStyle: Int = 0

    private val iconView: TintImageView = TintImageView(context)
    private val iconParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

    private val textView: TintTextView = TintTextView(context)
    private val textParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Attributes are read first, then the icon and text children are added in that order, which
     * puts the icon on the left.
     */
    init {
        context.obtainStyledAttributes(attrs, R.styleable.AbsStatefulButton).let {
            applyAttributes(it)
            it.recycle()
        }

        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        iconView.layoutParams = iconParams
        addView(iconView)

        textView.layoutParams = textParams
        addView(textView)
    }

    /**
     * Overwrites every field, so any attribute absent from the array resets its field to 0, null
     * or 12f rather than keeping the earlier value.
     */
    private fun applyAttributes(array: TypedArray) {
        trueBackground = array.getResourceId(R.styleable.AbsStatefulButton_trueBackground, 0)
        falseBackground = array.getResourceId(R.styleable.AbsStatefulButton_falseBackground, 0)

        trueTextColor = array.getResourceId(R.styleable.AbsStatefulButton_trueTextColor, 0)
        falseTextColor = array.getResourceId(R.styleable.AbsStatefulButton_falseTextColor, 0)

        trueIcon = array.getResourceId(R.styleable.AbsStatefulButton_trueIcon, 0)
        falseIcon = array.getResourceId(R.styleable.AbsStatefulButton_falseIcon, 0)
        iconSize = array.getDimensionPixelSize(R.styleable.AbsStatefulButton_iconSize, 0)
        iconMargin = array.getDimensionPixelSize(R.styleable.AbsStatefulButton_iconMargin, 0)
        trueIconTint = array.getResourceId(R.styleable.AbsStatefulButton_trueIconTint, 0)
        falseIconTint = array.getResourceId(R.styleable.AbsStatefulButton_falseIconTint, 0)

        trueText = array.getText(R.styleable.AbsStatefulButton_trueText)
        falseText = array.getText(R.styleable.AbsStatefulButton_falseText)
        textSize = array.getDimension(R.styleable.AbsStatefulButton_textSize, 12f)

        updateStyle = array.getInt(R.styleable.AbsStatefulButton_updateStyle, 0)
    }

    /**
     * Subclasses overriding this must call super, since this is the only place the stored values
     * reach the views.
     */
    @CallSuper
    override fun onResult(state: Boolean) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if (state) {
            // A resource id of 0 clears the background.
            setBackgroundResource(trueBackground)
            updateIcon(trueIcon, trueIconTint)
            textView.setTextColorById(trueTextColor)
            textView.text = trueText
        } else {
            setBackgroundResource(falseBackground)
            updateIcon(falseIcon, falseIconTint)
            textView.setTextColorById(falseTextColor)
            textView.text = falseText
        }
    }

    /**
     * An icon id of 0 hides the icon view with GONE, so the text alone is centered.
     */
    private fun updateIcon(@DrawableRes icon: Int, @ColorRes tint: Int) {
        if (icon != 0) {
            ColorStateListCompat.getDrawable(context, icon)?.apply {
                setBounds(0, 0, iconSize, iconSize)
            }.let {
                iconView.setImageDrawable(it)
                iconView.setImageTintList(tint)
                // Changes the same params object attached in init, so the gap between icon and
                // text follows iconMargin on the next layout pass.
                iconParams.rightMargin = iconMargin
                iconView.visibility = View.VISIBLE
            }
        } else {
            iconView.visibility = View.GONE
        }
    }

    /**
     * Only refreshes the fields; call onResult afterwards to redraw.
     */
    open fun setButtonStyle(@StyleRes styleRes: Int) {
        context.obtainStyledAttributes(styleRes, R.styleable.AbsStatefulButton).also {
            applyAttributes(it)
            it.recycle()
        }
    }

    companion object
}
