/*
 * A setting list entry with no data of its own that passes 11 to its SettingItem base.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

class DividerItem2 : SettingItem(11) {
    companion object
}
