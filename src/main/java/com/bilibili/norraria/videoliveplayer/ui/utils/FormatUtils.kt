/*
 * Formats experience values for the medal panel, switching to units of ten thousand through a
 * localized string.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.content.Context
import app.player.ResourceIds6.LiveStringIds
import java.text.DecimalFormat

object FormatUtils {
    /**
     * At most three decimals, with trailing zeros dropped: 15000 formats as 1.5 and 123456 as
     * 12.346.
     */
    private val decimalFormat = DecimalFormat("##.###")

    // Values below 10000 are shown as integers, larger ones in units of 10000.
    fun formatExperience(ctx: Context, experienceNumber: Float): String {
        return when {
            // toInt truncates, so 9999.9 shows as 9999.
            experienceNumber < 10000 -> experienceNumber.toInt().toString()
            else -> {
                ctx.getString(
                    LiveStringIds.live_medal_panel_experience,
                    decimalFormat.format(experienceNumber / 10000)
                )
            }
        }
    }
}
