/*
 * Turns the string- and int-coded settings of a live web dialog into concrete window values: pixel
 * sizes, gravity, enter/exit animation style, dim ratio, background color and a background
 * drawable. Width and height strings go through resolveSize, which parses them with parseDimension
 * and applyOperation and clamps the result against a screen dimension chosen by scene. In bottom
 * mode, getHeight first reads a height that saveHeight stored in BiliPreferences under a key built
 * from biz and scene, so its result depends on earlier saveHeight calls. Colors run through
 * formatColor and then applyAlpha, and createBackgroundDrawable pairs that color with corner radii
 * from a CornerRadiusConfig.
 */
package com.norraria.norraria.liveweb.ui.fragment.dialog

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import app.player.DensityUtils
import app.player.LiveWebResources
import app.player.HybridThemeHelper
import com.bilibili.base.BiliContext
import com.bilibili.base.BiliPreferences
import com.bilibili.commons.StringUtils
import tv.danmaku.android.log.BLog

/**
 * mode 1 to 4 selects top, right, bottom or left placement; dim and webviewBgAlpha are
 * percentages, and showCloseIcon counts as on only when it equals 1.
 */
open class LiveWebDialogConfig(
    private val scene: Int,
    private val mode: Int,
    private val rawWidth: String,
    private val rawHeight: String,
    private val background: String,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val showCloseIcon: Int,
    private val statusBarHeight: Int,
    private val biz: String?,
    private val dim: Int,
    private val webviewBgAlpha: Int,
    private val cornerRadius: Int = 0,
    private val closeableWhenTouchOutside: Boolean
) {
    /**
     * Built once at construction from cornerRadius passed through DensityUtils.dpToPx together
     * with mode, so later changes cannot alter the radii.
     */
    private val cornerConfig = CornerRadiusConfig(DensityUtils.dpToPx(cornerRadius.toFloat()), mode)


    fun getScene(): Int {
        return scene
    }

    fun getBackground(): String {
        return background
    }

    /**
     * Only in this mode does getHeight look at a cached height.
     */
    fun isBottom(): Boolean {
        return mode == 3
    }


    fun isScene2(): Boolean {
        return scene == 2
    }

    /**
     * Scene 2 measures width against screenHeight while scenes 1 and 3 use screenWidth; any other
     * scene takes the full screenWidth without parsing rawWidth.
     */
    open fun getWidth(context: Context): Int {
        return when (scene) {
            1, 3 -> {
                resolveSize(rawWidth, screenWidth, context)
            }
            2 -> {
                resolveSize(rawWidth, screenHeight, context)
            }
            else -> screenWidth
        }
    }

    /**
     * Uses the same bases as resolveHeight, minus the status bar for scenes 1 and 3, but takes
     * screenWidth for every other scene.
     */
    fun getContentHeight(): Int {
        return when (scene) {
            1, 3 -> {
                screenHeight - statusBarHeight
            }
            else -> screenWidth
        }
    }

    /**
     * dim is not clamped: 60 gives 0.6, but 150 would give 1.5.
     */
    fun getDimRatio(): Float {
        return (dim * 1.0 / 100).toFloat()
    }

    open fun getHeight(context: Context): Int {
        if (isBottom()) {
            // The cache yields -1 when there is no key or nothing stored, and a stored 0 is
            // ignored as well, so both cases fall through to rawHeight.
            val cachedHeight = getCachedHeight(context)
            if (cachedHeight > 0) {
                return cachedHeight
            }
        }

        return resolveHeight(context, rawHeight)
    }

    /**
     * Shared by getHeight and saveHeight, so cached values are already in pixels and are returned
     * without clamping again.
     */
    private fun resolveHeight(context: Context, height: String): Int {
        return when (scene) {
            1, 3 -> {
                resolveSize(height, screenHeight - statusBarHeight, context)
            }
            2 -> {
                resolveSize(height, screenWidth, context)
            }
            else -> screenHeight
        }
    }

    /**
     * Returns 0 for any mode outside 1 to 4, meaning no animation style is given.
     */
    open fun getAnimationRes(): Int {
        return when (mode) {
            1 -> LiveWebResources.style.LiveHybridWebViewTopAnimation
            2 -> LiveWebResources.style.LiveHybridWebViewRightAnimation
            3 -> LiveWebResources.style.LiveHybridWebViewBottomAnimation
            4 -> LiveWebResources.style.LiveHybridWebViewLeftAnimation
            else -> 0
        }
    }

    fun isCloseableWhenTouchOutside(): Boolean {
        return closeableWhenTouchOutside
    }

    /**
     * Any mode outside 1 to 4 centers the dialog.
     */
    open fun getGravity(): Int {
        return when (mode) {
            1 -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            2 -> Gravity.END or Gravity.CENTER_VERTICAL
            3 -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            4 -> Gravity.START or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }
    }

    /**
     * "1" forces the dark color, strings longer than one character are treated as colors, and an
     * empty or other one-character value falls back to the theme default; every result then
     * receives the alpha from applyAlpha.
     */
    fun getBackgroundColor(): String {
        val colorStr = when {
            background == "1" -> "#282828"
            background.length > 1 -> formatColor(background)
            else -> getDefaultColor()
        }

        return applyAlpha(colorStr)
    }

    fun isShowCloseIcon(): Boolean {
        return showCloseIcon == 1
    }

    /**
     * Clamps to 0..mainSize, with negatives, overflow and parse errors all becoming mainSize. For
     * example, "150p" against 1000 gives 1500, which is capped to 1000, and "400m" against 1000 at
     * density 2 gives 1000 - 1600 < 0, which also becomes 1000.
     */
    private fun resolveSize(padding: String, mainSize: Int, context: Context): Int {

        return try {

            var result = parseDimension(padding, mainSize, context)
            if (result > mainSize) {
                mainSize
            } else if (result >= 0) {
                result
            } else {
                mainSize
            }
        } catch (e: Exception) {
            mainSize
        }
    }

    // Plain digits are dp; a trailing "m" subtracts the dp value on both sides, a trailing "p" is a percentage.
    private fun parseDimension(pos: String, mainSize: Int, context: Context): Int {
        return when {

            // resolveSize accepts 0, so an empty size string gives a zero-pixel dimension rather
            // than mainSize.
            pos.isEmpty() -> 0

            // A run of digits too large for Int throws in toInt; resolveSize catches it and uses
            // mainSize.
            StringUtils.isNumeric(pos.trim().lowercase()) -> {
                val dpValue = pos.trim().lowercase().toInt()
                DensityUtils.dpToPx(context, dpValue * 1.0f)
            }

            pos.trim().lowercase().length > 1 -> {
                val trimmed = pos.trim().lowercase()
                val unitType = trimmed.substring(trimmed.length - 1)
                val valueStr = trimmed.substring(0, trimmed.length - 1)

                when (unitType) {
                    "m" -> {

                        // For "20m" against 1000 px at density 2, 20 dp becomes 40 px, taken off
                        // each side, giving 920.
                        applyOperation(valueStr) { offsetDp ->
                            mainSize - DensityUtils.dpToPx(
                                context,
                                (if (offsetDp == 0) 0 else offsetDp) * 1.0f
                            ) * 2
                        }
                    }
                    "p" -> {

                        // "50p" against 1000 gives 500, while "0p" or a non-numeric prefix such as
                        // "xp" gives 0, which is treated as 100% and so yields 1000.
                        applyOperation(valueStr) { percentage ->
                            (mainSize * (if (percentage == 0) 100 else percentage) * 1.0 / 100).toInt()
                        }
                    }
                    else -> mainSize
                }
            }

            else -> mainSize
        }
    }

    /**
     * Any value that fails to parse, including an empty one, becomes 0 instead of throwing, so the
     * m and p branches handle it as zero offset or full size.
     */
    private fun applyOperation(valueStr: String, operation: (Int) -> Int): Int {
        var value = 0
        try {
            value = valueStr.toInt()
        } catch (e: Exception) {
        }
        return operation(value)
    }

    /**
     * Adds a missing "#", and any string that Color.parseColor rejects is replaced by the theme
     * default.
     */
    private fun formatColor(color: String): String {
        var formattedColor = color
        if (!formattedColor.startsWith("#")) {
            formattedColor = "#$formattedColor"
        }
        return if (!isColorValid(formattedColor)) {
            getDefaultColor()
        } else formattedColor
    }

    private fun isColorValid(color: String): Boolean {
        return try {
            Color.parseColor(color)
            true
        } catch (e: Exception) {
            BLog.e(e.message)
            false
        }
    }

    /**
     * Falls back to the light color when no Application is available.
     */
    private fun getDefaultColor(): String {
        val app: Application? = BiliContext.getApplication()
        return if (app != null && HybridThemeHelper.isNightTheme(app)) {
            "#282828"
        } else {
            "#FFFFFF"
        }
    }

    private fun getCachedHeight(context: Context): Int {
        val key = getCacheKey()
        return if (key != null) {
            BiliPreferences.getInstance(context).getInt(key, -1)
        } else {
            -1
        }
    }

    /**
     * Resolves the string against the current scene before storing it; without a cache key it
     * stores nothing.
     */
    fun saveHeight(context: Context, height: String) {
        val resolvedHeight = resolveHeight(context, height)
        val key = getCacheKey()
        if (key != null) {
            BiliPreferences.getInstance(context).putInt(key, resolvedHeight)
        }
    }

    /**
     * A null or empty biz disables height caching for both reads and writes.
     */
    private fun getCacheKey(): String? {
        return if (biz != null && biz.isNotEmpty()) {
            "live_hybrid$biz$scene"
        } else null
    }

    /**
     * Clamps webviewBgAlpha into 0..100, with negatives becoming 0 (fully transparent), then
     * scales it to a two-digit hex alpha byte placed after "#". For example, 50 gives 127, which
     * is "7f", so "#FFFFFF" becomes "#7fFFFFFF" in ARGB order. A color that already has its alpha
     * ("#AARRGGBB") is returned unchanged.
     */
    private fun applyAlpha(colorStr: String): String {
        var alpha = 0
        if (webviewBgAlpha >= 0) {
            alpha = if (webviewBgAlpha > 100) {
                100
            } else {
                webviewBgAlpha
            }
        }
        alpha = (alpha * 1.0 / 100 * 255).toInt()
        return try {
            var hexString = alpha.toString(16)
            if (hexString.length < 2) {
                hexString = "0$hexString"
            }
            if (colorStr.startsWith("#") && colorStr.length == 9) {
                colorStr
            } else if (colorStr.startsWith("#")) {
                colorStr.replaceFirst("#", "#$hexString")
            } else {
                "#$hexString$colorStr"
            }
        } catch (e: Exception) {
            // On any failure the color comes back without alpha, and the error is only logged.
            colorStr.also {
                BLog.d(e.message.toString())
            }
        }
    }

    fun createBackgroundDrawable(): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // This is safe to parse because formatColor already checked the color string and
        // applyAlpha adds two hex digits only to colors that have no alpha yet.
        drawable.setColor(Color.parseColor(getBackgroundColor()))
        
        drawable.cornerRadii = cornerConfig.getCornerRadii()
        
        return drawable
    }

    /**
     * Same radii used by createBackgroundDrawable, for callers that build their own shapes.
     */
    fun getCornerRadii(): FloatArray {
        return cornerConfig.getCornerRadii()
    }

    fun hasCustomCorners(): Boolean {
        return cornerConfig.hasRadius()
    }

    companion object
}
