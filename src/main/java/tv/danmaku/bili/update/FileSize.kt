/*
 * Formats a byte count as a short string using decimal units (1000, not 1024), keeping at most one
 * fractional digit, which is truncated rather than rounded.
 */
package tv.danmaku.bili.update

fun formatSize(size: Long): String {
    return with(StringBuilder()) {
        when {
            // The fraction is the tenths digit of the remainder, for example 1,550,000,000 becomes
            // 550,000,000, then 550, then 5, giving "1.5GB".
            size >= 1000000000 -> {
                val decimal = size % 1000000000 / 1000000 / 100
                append((size / 1000000000).toString())
                append(".")
                append(decimal.toString())
                append("GB")
            }
            // From 100,000,000 up to just under 1,000,000,000 no fraction is shown, so 123,456,789
            // gives "123MB".
            size >= 100000000 -> {
                append((size / 1000000).toString())
                append("MB")
            }
            size >= 1000000 -> {
                val decimal = size % 1000000 / 1000 / 100
                append((size / 1000000).toString())
                append(".")
                append(decimal.toString())
                append("MB")
            }
            size >= 100000 -> {
                append((size / 1000).toString())
                append("KB")
            }
            size >= 1000 -> {
                val decimal = size % 1000 / 100
                append((size / 1000).toString())
                append(".")
                append(decimal.toString())
                append("KB")
            }
            else -> {
                // Negative sizes also fall through to here, for example "-5B".
                append(size.toString())
                append("B")
            }
        }
        toString()
    }
}
