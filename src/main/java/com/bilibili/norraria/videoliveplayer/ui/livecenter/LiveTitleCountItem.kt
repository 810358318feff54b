/*
 * List entry holding a title count and a type that selects its label.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

class LiveTitleCountItem(val type: Int,
                         val count: Int) : LiveCenterItem()
