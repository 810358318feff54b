/*
 * Setting row of fixed type 10 that carries no data of its own.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

class DividerItem : SettingItem(10)
