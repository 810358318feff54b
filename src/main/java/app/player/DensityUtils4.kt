@file:JvmName("DensityUtils4")

package app.player

import android.content.res.Resources

/**
 * 屏幕密度相关：将 dp 转换成像素
 */
fun dpToPx(dp: Float) = (dp * (Resources.getSystem().displayMetrics?.density ?: 2f) + 0.5f).toInt()
