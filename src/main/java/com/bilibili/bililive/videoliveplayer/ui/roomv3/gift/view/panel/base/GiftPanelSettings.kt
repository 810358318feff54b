/*
 * Keeps one boolean flag in the application's default shared preferences, under the key from
 * BaseGiftPanel. The flag reads as false until it is first set, and writes go through apply, so
 * they are stored asynchronously.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.bilibili.base.BiliContext

object GiftPanelSettings {

    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    val isPanelSettingEnabled: Boolean
        get() = getPreferences(BiliContext.application()!!)
                .getBoolean(BaseGiftPanel.panelSettingKey, false)

    @JvmStatic
    fun setPanelSettingEnabled(enabled: Boolean) {
        getPreferences(BiliContext.application()!!)
                .edit()
                .putBoolean(BaseGiftPanel.panelSettingKey, enabled)
                .apply()
    }
}
