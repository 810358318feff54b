/*
 * Picks a displayable color from up to three sources, and compares and hashes instances by value.
 * pickColor tries the night color while night mode is on, then the fixed color (with its alpha
 * scaled by 0.7 at night), then the theme color of originColorId. It returns 0 when all three are
 * 0. Night mode is read from shared preferences on every call.
 */
package app.player

import android.content.Context
import kotlin.jvm.JvmField

class ColorState ( @JvmField var originColorId: Int = 0,@JvmField var setWhiteColor:Int=0,@JvmField  var setNightColor:Int=0,@JvmField   var displayColor:Int=0 ) {


private var alpha = 0.7f

    companion object {

    }

    /**
     * Resolves the color of the given state, not of this instance.
     */
    fun resolveColor(context: Context, color: ColorState): Int {
        return pickColor(context, color);
    }

    private fun pickColor(context: Context, GifColor: ColorState): Int {
        return when {
            GifColor.setNightColor != 0 && isNightMode(context) -> {
                GifColor.setNightColor
            }
            GifColor.setWhiteColor != 0 -> {
                // At night, 0xFF112233 has alpha 255 × 0.7 = 178.5, truncated to 178 (0xB2),
                // giving 0xB2112233.
                if (isNightMode(context)) {
                    // scale the alpha channel by the night factor, keep the RGB part
                    (GifColor.setWhiteColor shr 24 and 0xff).times(alpha).toInt()
                            .coerceIn(0, 255) shl 24 or (GifColor.setWhiteColor and 0xffffff  )
                } else {
                    (GifColor.setWhiteColor)
                }
            }
            GifColor.originColorId != 0 -> {
               ThemeUtils.getColor(context, GifColor.originColorId)
            }
            else -> {
                0
            }
        }
    }


    /**
     * True only when the stored value is 1; a missing key yields 2, so by default night mode is
     * off.
     */
    private fun isNightMode(context: Context): Boolean {

        val theme = context.getSharedPreferences("bili_preference", Context.MODE_PRIVATE).getInt("theme_entries_current_key", 2)

        return theme==1
    }

    /**
     * Equality and hash cover the four constructor fields only; alpha is left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorState) return false

        if (originColorId != other.originColorId) return false
        if (setWhiteColor != other.setWhiteColor) return false
        if (setNightColor != other.setNightColor) return false
        if (displayColor != other.displayColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = originColorId
        result = 31 * result + setWhiteColor
        result = 31 * result + setNightColor
        result = 31 * result + displayColor
        return result
    }

    override fun toString(): String {
        return "GifColor(originColorId=$originColorId, setWhiteColor=$setWhiteColor, setNightColor=$setNightColor, displayColor=$displayColor)"
    }


}
