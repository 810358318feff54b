/*
 * Base row type for the setting list; holds an Int type fixed at construction.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

open class SettingItem(type: Int) {
    val type: Int = type
}
