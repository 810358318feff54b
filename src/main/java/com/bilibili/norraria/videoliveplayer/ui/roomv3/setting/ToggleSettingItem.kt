/*
 * Holds one on/off settings row: its title, its current state and its event names.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.support.annotation.StringRes

class ToggleSettingItem(type: Int, @StringRes val titleRes: Int,
                        var toggle: Boolean, val playerEvent: String?, val reportEventId: String) : SettingItem(type)
