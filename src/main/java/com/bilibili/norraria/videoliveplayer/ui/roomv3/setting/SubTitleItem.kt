/*
 * A setting list entry that holds only a string resource id, which SubTitleHolder shows as a
 * subtitle, and passes 0 to its base.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.support.annotation.StringRes

class SubTitleItem(@StringRes val titleRes: Int) : SettingItem(0)
