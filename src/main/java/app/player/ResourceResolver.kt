/*
 * Turns resource reference strings such as "@color/name", "@drawableAttr/name" or "@string/name"
 * into resource ids in the app's package, and loads or tints drawables by id. Attribute references
 * are first looked up as attr ids and then resolved against the context's theme through
 * ThemeUtils. The color and drawable lookups return 0 when the context or name is missing or
 * blank, or when the prefix is not recognized.
 */
package app.player

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.graphics.drawable.VectorDrawableCompat
import com.bilibili.bilifeed.data.ResData
import tv.danmaku.android.log.BLog
import java.util.regex.Pattern

object ResourceResolver {

    fun resolveColor(context: Context?, name: String?): Int {
        if (context != null && name != null && !name.isBlank()) {
            when {
                name.startsWith("@color/") -> return findResourceId(
                    context, name.substring("@color/".length), 1)

                name.startsWith("@colorAttr/") -> return ThemeUtils.resolveThemeAttr(
                    context, findResourceId(context, name.substring("@colorAttr/".length), 3))
            }
        }
        return 0
    }

    fun resolveDrawable(context: Context?, name: String?): Int {
        if (context != null && name != null && !name.isBlank()) {
            when {
                name.startsWith("@drawable/") -> return findResourceId(
                    context, name.substring("@drawable/".length), 2)

                name.startsWith("@drawableAttr/") -> return ThemeUtils.resolveThemeAttr(
                    context, findResourceId(context, name.substring("@drawableAttr/".length), 4))
            }
        }
        return 0
    }

    /**
     * The type codes are 1 for color, 2 for drawable, and 3 and 4 both for attr; any other code
     * returns 0 without a lookup, and getIdentifier itself returns 0 for an unknown name.
     */
    private fun findResourceId(context: Context, name: String?, type: Int): Int {

        val typeVal = when (type) {
            1 -> "color"
            2 -> "drawable"
            3, 4 -> "attr"
            else -> null
        }

        if (typeVal != null) {
            return context.resources.getIdentifier(name, typeVal, context.packageName)
        }
        return 0
    }

    /**
     * Fills resData.type and resId in place, with type 1 for both color forms and 2 for both
     * drawable forms, so the attr and direct forms look alike afterwards. A name that doesn't
     * match, or has an unlisted type, leaves resData untouched.
     */
    fun bindResource(context: Context?, resData: ResData?) {
        if (context == null || resData == null || resData.name == null ||
            resData.name!!.isBlank()) {
            return
        }
        val matcher = if (resData.name != null)
            // Both groups are greedy over non-space characters, so "@a/b/c" splits into type "a/b"
            // and name "c", which matches no case.
            Pattern.compile("@(\\S*)/(\\S*)").matcher(resData.name)
        else null

        if (matcher != null && matcher.matches()) {
            val srcType = matcher.group(1)
            val srcName = matcher.group(2)
            if (srcType != null) {
                when (srcType) {
                    "color" -> {
                        resData.type = 1
                        resData.resId = findResourceId(context, srcName, resData.type)
                    }

                    "drawable" -> {
                        resData.type = 2
                        resData.resId = findResourceId(context, srcName, resData.type)
                    }

                    "colorAttr" -> {
                        resData.type = 1
                        resData.resId = ThemeUtils.resolveThemeAttr(context,
                            findResourceId(context, srcName, 3))
                    }

                    "drawableAttr" -> {
                        resData.type = 2
                        resData.resId = ThemeUtils.resolveThemeAttr(context,
                            findResourceId(context, srcName, 4))
                    }
                }
            }
        }
    }

    fun resolveString(context: Context?, name: String?): Int {
        if (context != null && name != null && !name.isBlank()) {
            val resName = when {
                name.startsWith("@string/") -> name.substring("@string/".length)
                else -> name
            }
            return context.resources.getIdentifier(resName, "string", context.packageName)
        }
        return 0
    }

    /**
     * Builds the drawable with VectorDrawableCompat, and an exception is logged and leaves it
     * null. A width or height of 0 falls back to the intrinsic size, so width 0 and height 48
     * gives bounds 0, 0, intrinsicWidth, 48.
     */
    fun loadDrawable(
        context: Context?, @DrawableRes resId: Int, @ColorRes tintColorRes: Int,
        width: Int, height: Int): Drawable? {

        var drawable: Drawable? = null

        if (context != null && resId != 0) {
            try {
                drawable = VectorDrawableCompat.create(context.resources, resId, context.theme)
            } catch (e: Exception) {
                BLog.d("FeedUtils", e.message)
            }

            // A tintColorRes of 0 skips tinting, since tintDrawable would return null for it.
            if (tintColorRes != 0 && drawable != null) {
                drawable = tintDrawable(context, drawable, tintColorRes)
            }

            if (drawable != null) {
                drawable.setBounds(
                    0, 0, if (width == 0) drawable.intrinsicWidth else width,
                    if (height == 0) drawable.intrinsicHeight else height)
            }
        }

        return drawable
    }

    fun tintDrawable(context: Context?, drawable: Drawable?,
                     @ColorRes colorRes: Int): Drawable? {
        var result: Drawable? = null
        // Returns null rather than the untinted drawable when any input is missing or colorRes is
        // 0.
        if (context != null && drawable != null && colorRes != 0) {
            result = ThemeUtils.applyTint(drawable, ThemeUtils.resolveColorRes(context, colorRes))
        }
        return result
    }
}
