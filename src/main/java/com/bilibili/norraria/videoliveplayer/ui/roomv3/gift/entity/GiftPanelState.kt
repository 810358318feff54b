/*
 * Mutable gift panel state: sessionId starts at -1, strings empty.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity

class GiftPanelState {
    var sessionId: Long = -1
    var label: String = ""
    var giftType: String = ""

    companion object
}
