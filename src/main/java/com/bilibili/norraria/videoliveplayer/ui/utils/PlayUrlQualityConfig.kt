/*
 * Stores the play-url quality as an int in PreferenceStore under one key; with a null context,
 * reads give 0 and writes return null.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.content.Context
import com.bilibili.base.PreferenceStore

object PlayUrlQualityConfig {
    fun getQuality(context: Context?) =
            context?.let { PreferenceStore(it).getInt2("settings_playurl_quality_V2", 0) } ?: 0

    fun setQuality(quality: Int, context: Context?): Unit? =
            context?.let { PreferenceStore(it).putInt2("settings_playurl_quality_V2", quality) }
}
