/*
 * Combines a discount gift and room studio info into one Pair, for use as a two-argument Rx
 * combiner.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDiscountGift
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomStudioInfo
import rx.functions.Func2

internal object GiftRoomInfoZipper : Func2<
		NorraRiaDiscountGift?, NorraRiaRoomStudioInfo, Pair<NorraRiaDiscountGift?, NorraRiaRoomStudioInfo>> {
	/**
	 * A null discount gift stays null in the pair's first slot. Studio info goes second.
	 */
	override fun call(
			giftDiscountInfo: NorraRiaDiscountGift?,
			roomStudioInfo: NorraRiaRoomStudioInfo) =
			giftDiscountInfo to roomStudioInfo
}
