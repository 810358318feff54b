/*
 * Orders room gifts by ascending mPosition.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift.RoomGift

internal object RoomGiftPositionComparator : Comparator<RoomGift> {
	override fun compare(giftLeft: RoomGift?, giftRight: RoomGift?): Int {
		// Both gifts must be non-null. For example, positions 3 and 5 give -2, so the first sorts
		// earlier.
		return giftLeft!!.mPosition - giftRight!!.mPosition
	}
}
