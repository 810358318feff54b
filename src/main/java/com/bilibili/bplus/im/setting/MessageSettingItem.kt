/*
 * Pairs a settings page's title with a factory for its preference fragment.
 */
package com.bilibili.bplus.im.setting

import android.content.Context
import com.bilibili.lib.ui.BasePreferenceFragment

interface MessageSettingItem {
    fun getTitle(context: Context): String
    fun createFragment(): BasePreferenceFragment
}
