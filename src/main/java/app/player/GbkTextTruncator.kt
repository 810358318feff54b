/*
 * Provides a String extension, exposed to Java under the GbkTextTruncator class name, that
 * shortens text by GBK byte length; empty text gives "".
 */
@file:JvmName("GbkTextTruncator")

package app.player

import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import tv.danmaku.android.log.BLog

// Cuts the text when its GBK encoding is longer than maxCount bytes and appends "..."
fun String.truncateGbk(maxCount: Int): String {
    if (TextUtils.isEmpty(this)) return ""
    try {
        val bytes = this.toByteArray(Charset.forName("GBK"))
        return if (bytes.size <= maxCount) this else {
            var j = 0
            // Counts bytes with the high bit set; an even count cuts at maxCount-2, odd at
            // maxCount-1, e.g. "ab中文" with maxCount 5 gives j=3 and "ab中...".
            for (i in 0 until maxCount) if (bytes[i] < 0) j += 1
            if (j % 2 == 0) String(bytes, 0, maxCount - 2, Charset.forName("GBK")) + "..."
            else String(bytes, 0, maxCount - 1, Charset.forName("GBK")) + "..."
        }
    } catch (e: UnsupportedEncodingException) {
        BLog.e(e.message)
        return ""
    }
}
