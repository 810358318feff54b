/*
 * Factory that returns a new minutes:seconds SimpleDateFormat on each call, so callers never share
 * one formatter instance.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

object TimeFormatterInitializer : () -> SimpleDateFormat {
    /**
     * The lint suppression covers building the formatter without an explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    override fun invoke() = SimpleDateFormat("mm:ss")
}
