/*
 * Data class wrapping a PropItemV3, so its equality follows that item's equals.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity.PropItemV3

data class SvgaAnimEvent(val propItem: PropItemV3)
