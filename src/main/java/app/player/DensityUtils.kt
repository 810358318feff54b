package app.player

import android.content.res.Resources

fun dpToPx(dp: Float): Int {
    // Adds 0.5 to round to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5px. Density falls back
    // to 2.0 when metrics are null.
    return ((Resources.getSystem().displayMetrics?.density ?: 2.0f) * dp + 0.5f).toInt()
}
