/*
 * Lets a panel report a chosen gift, with its screen location and tab, or its dismissal.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base

import com.bilibili.norraria.live.beans.NorraRiaGiftConfig

interface GiftPanelCallback {
    fun onGiftSelected(giftConfig: NorraRiaGiftConfig, location: IntArray, selectTab: String)
    fun onPanelDismiss()
}
