/*
 * Declares the callbacks a panel uses to report package item clicks, long clicks, selections and
 * sends (with a gift count and optional object ids), and room gift clicks and selections.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift

interface BagPanelCallback {
    fun onPackageClick(data: NorraRiaPackage)
    fun onPackageLongClick(data: NorraRiaPackage)
    fun onPackageSend(data: NorraRiaPackage, giftCount: Int, objectIds: IntArray?)
    fun onPackageSelected(data: NorraRiaPackage)
    fun onRoomGiftClick(data: BiliLiveRoomGift.RoomGift)
    fun onRoomGiftSelected(data: BiliLiveRoomGift.RoomGift)
}
