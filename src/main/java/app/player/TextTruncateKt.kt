/*
 * Estimates text width in half-units and cuts a String to maxChars chars plus an ellipsis when
 * that width exceeds the limit.
 */
package app.player

import kotlinx.serialization.toUtf8Bytes

fun String.truncateWithEllipsis(maxChars: Int): String {
    return if (this.measureTextWidth() <= maxChars) this else (this.substring(0, maxChars) + "...")
}

fun CharSequence?.measureTextWidth(): Float {
    if (this == null) {
        return 0f
    }
    // split("") yields one piece per char plus empty ends that add 0; 1-byte UTF-8 chars add 0.5
    // and others 1, so "ab中" measures 2.0.
    val array = this.toString().split("")
    var charCount = 0f
    for (element in array) {
        val length = element.toUtf8Bytes().size
        if (length == 1) {
            charCount += 0.5f
        } else if (length > 1) {
            charCount += 1f
        }
    }
    return charCount
}
