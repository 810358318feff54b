/*
 * Holds a tip's look: three color configurations, spacing, size limits, corner radii, text and
 * flags. Color setters write one of three sources into a ColorConfig: a resource id, a fill color,
 * or a tint used only in night mode. String colors go through parseColor first. applyTheme must
 * run before the displayColor fields mean anything. For each configuration it picks the tint in
 * night mode, else the fill, else the themed resource, with 0 meaning unset. Night mode is read
 * from shared preferences on every resolveColor call.
 */
package app.player

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.Px
import android.text.TextUtils
import app.player.ErrorReporter2
import kotlin.math.max
import kotlin.math.min

abstract class TipStyle {

    /**
     * 背景色颜色配置
     */
    @JvmField
    var backgroundColor = ColorConfig()

    /**
     * 文字颜色配置
     */
    @JvmField
    var textColor = ColorConfig()

    /**
     * 边框颜色配置
     */
    @JvmField
    var borderColor = ColorConfig()

    /**
     * 内容padding
     */
    @Px
    @JvmField
    var padding = 0

    /**
     * 最大宽度
     */
    @JvmField
    var maxWidth = 0

    /**
     * 边框宽度
     */
    @JvmField
    var strokeWidth = 2

    /**
     * 阴影
     */
    @JvmField
    var elevation = 0f

    /**
     * 背景的圆角半径
     */
    @JvmField
    var cornerRadii = FloatArray(8)

    /**
     * TopPadding 的大小
     */
    @JvmField
    var paddingTop = 0

    /**
     * start direction padding
     */
    @JvmField
    var paddingStart = 0

    /**
     * VerticalPadding 的大小
     */
    @JvmField
    var verticalPadding = 0

    /**
     * Written together with paddingStart by setHorizontalMargin.
     */
    @JvmField
    var verticalPaddingEnd = 0

    /**
     * 最大高度
     */
    @JvmField
    var maxHeight = 60

    @JvmField
    var maxLines = 0
    @JvmField
    var cancelable = true
    /**
     * Scales a fill color's alpha when night mode applies. 1 leaves it unchanged, and the result
     * is clamped to 0..255.
     */
    @JvmField
    var alphaFactor = 1f

    /**
     * 偏移量
     */
    @JvmField
    var offset = 0

    /**
     * 提示文本
     */
    @JvmField
    var text: CharSequence? = null

    /**
     * buildStyle overwrites this with its sticky argument.
     */
    @JvmField
    var sticky = false

    fun setBackgroundRes(@ColorRes colorRes: Int) {
        backgroundColor.colorResId = colorRes
    }

    fun setBackgroundFillColor(colorString: String?) {
        setBackgroundFill(parseColor(colorString))
    }

    fun setBackgroundFill(colorIntValue: Int) {
        backgroundColor.originColor = colorIntValue
    }

    fun setBackgroundTintColor(colorString: String?) {
        setBackgroundTint(parseColor(colorString))
    }

    fun setBackgroundTint(colorIntValue: Int) {
        backgroundColor.nightColor = colorIntValue
    }

    fun setTextRes(@ColorRes colorRes: Int) {
        textColor.colorResId = colorRes
    }

    fun setTextFillColor(colorString: String?) {
        setTextFill(parseColor(colorString))
    }

    fun setTextFill(colorIntValue: Int) {
        textColor.originColor = colorIntValue
    }

    fun setTextTintColor(colorString: String?) {
        setTextTint(parseColor(colorString))
    }

    fun setTextTint(colorIntValue: Int) {
        textColor.nightColor = colorIntValue
    }

    fun setBorderRes(@ColorRes colorRes: Int) {
        borderColor.colorResId = colorRes
    }

    fun setBorderFillColor(colorString: String?) {
        setBorderFill(parseColor(colorString))
    }

    fun setBorderFill(colorIntValue: Int) {
        borderColor.originColor = colorIntValue
    }

    fun setBorderTintColor(colorString: String?) {
        setBorderTint(parseColor(colorString))
    }

    fun setBorderTint(colorIntValue: Int) {
        borderColor.nightColor = colorIntValue
    }

    /**
     * Uses the same radius on all four corners.
     */
    fun setCornerRadius(radius: Int) {
        setCornerRadii(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())
    }

    /**
     * A horizontal margin goes to paddingStart and verticalPaddingEnd; a vertical margin goes to
     * paddingTop and verticalPadding.
     */
    fun setHorizontalMargin(horizontalMargin: Int) {
        paddingStart = horizontalMargin
        verticalPaddingEnd = horizontalMargin
    }

    fun setVerticalMargin(verticalMargin: Int) {
        paddingTop = verticalMargin
        verticalPadding = verticalMargin
    }

    /**
     * Each corner takes two consecutive slots, both set to the same value, in the order top-left,
     * top-right, bottom-right, bottom-left. The array is written in place, so any style sharing it
     * sees the change.
     */
    fun setCornerRadii(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float
    ) {
        cornerRadii[1] = topLeft
        cornerRadii[0] = cornerRadii[1]
        cornerRadii[3] = topRight
        cornerRadii[2] = cornerRadii[3]
        cornerRadii[5] = bottomRight
        cornerRadii[4] = cornerRadii[5]
        cornerRadii[7] = bottomLeft
        cornerRadii[6] = cornerRadii[7]
    }

    @ColorInt
    protected fun parseColor(str: String?): Int {
        var color = 0
        if (TextUtils.isEmpty(str)) {
            return color
        }
        try {
            color = Color.parseColor(str)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
        return color
    }

    fun setColors(
        backgroundColor: ColorConfig,
        textColor: ColorConfig,
        borderColor: ColorConfig
    ) {
        this.backgroundColor.copyFrom(backgroundColor)
        this.textColor.copyFrom(textColor)
        this.borderColor.copyFrom(borderColor)
    }

    /**
     * 主题配置
     */
    fun applyTheme(context: Context) {
        resolveBackground(context)
        resolveText(context)
        resolveBorder(context)
    }

    fun resolveBackground(context: Context) {
        backgroundColor.displayColor = resolveColor(context, backgroundColor)
    }

    fun resolveText(context: Context) {
        textColor.displayColor = resolveColor(context, textColor)
    }

    fun resolveBorder(context: Context) {
        borderColor.displayColor = resolveColor(context, borderColor)
    }

    /**
     * Example: a fill of 0x80FF0000 with alphaFactor 0.5 in night mode turns alpha 128 into 64,
     * giving 0x40FF0000. A tint is ignored outside night mode, and when every source is 0 the
     * result is 0.
     */
    protected fun resolveColor(context: Context, color: ColorConfig): Int {
        var targetColor = 0
        // nightColor (night theme only) > originColor > colorResId
        if (color.nightColor != 0 && isNightTheme(context)) {
            targetColor = color.nightColor
        } else if (color.originColor != 0) {
            targetColor = if (isNightTheme(context)) {
                // 黑夜模式透明度做特殊处理
                val alpha = (color.originColor shr 24 and 0xff).toFloat()
                val colorRgb = color.originColor and 0xffffff
                val alphaTarget = min(255, max(0, (alpha * alphaFactor).toInt()))
                (alphaTarget shl 24) + colorRgb
            } else {
                color.originColor
            }
        } else if (color.colorResId != 0) {
            targetColor = ThemeUtils.resolveThemeColor(context, color.colorResId)
        }
        return targetColor
    }

    protected fun isNightTheme(context: Context): Boolean =
        context.getSharedPreferences("bili_preference", Context.MODE_PRIVATE)
            .getInt("theme_entries_current_key", 2) == 1

    companion object
}
