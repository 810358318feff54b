/*
 * Callbacks from a gift picker for selecting a room gift or package and for sending one; package
 * sends carry a count and nullable receivers.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift

interface GiftSelectionListener {

    fun onGiftSelected(gift: BiliLiveRoomGift.RoomGift)

    fun onPackageSelected(pkg: NorraRiaPackage)

    fun onPackageSent(pkg: NorraRiaPackage, giftCount: Int, receivers: IntArray?)

    fun onGiftSent(gift: BiliLiveRoomGift.RoomGift)
}
