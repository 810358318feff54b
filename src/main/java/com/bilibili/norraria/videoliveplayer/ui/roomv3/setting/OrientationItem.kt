/*
 * Setting row whose mutable flag records whether vertical is chosen.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

class OrientationItem(type: Int, isVertical: Boolean) : SettingItem(type) {
    var vertical: Boolean = isVertical
}
