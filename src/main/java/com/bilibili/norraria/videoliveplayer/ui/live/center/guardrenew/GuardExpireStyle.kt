package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView
import tv.danmaku.bili.R

/**
 * How a guard place's expiry line looks: plain while active, in the theme colour when it is
 * about to expire (time to renew), greyed once expired.
 */
enum class GuardExpireStyle(private val colorId: Int) {
    ACTIVE_STYLE(R.color.gray_dark),
    RENEW_STYLE(R.color.theme_color_secondary),
    EXPIRED_STYLE(R.color.gray_light);

    fun applyTo(context: Context, tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(context, colorId))
    }
}
