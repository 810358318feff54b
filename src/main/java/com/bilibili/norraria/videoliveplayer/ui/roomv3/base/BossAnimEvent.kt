/*
 * Data class carrying a GiftPanelState, so events with equal states compare equal.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity.GiftPanelState

data class BossAnimEvent(val propItem: GiftPanelState)
