package com.bilibili.norraria.videoliveplayer.ui.live

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The clock and date forms of the live lists' times (the room's watch history), in the device's time zone. */
object LiveTimeUtils {

    /** "HH:mm". */
    @JvmStatic
    fun formatTime(date: Date): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

    /** "MM-dd HH:mm", for a time in the current year. */
    @JvmStatic
    fun formatMMddHHmm(millis: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

    /** "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun formatyyyyMMddHHmm(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
}
