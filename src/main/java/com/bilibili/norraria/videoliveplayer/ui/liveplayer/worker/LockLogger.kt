/*
 * Holds a fixed tag and a China-locale formatter for dates down to the second.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import java.text.SimpleDateFormat
import java.util.Locale

internal class LockLogger {
    private val tag = "LockLogger"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
}
