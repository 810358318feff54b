/*
 * Collects a luck gift text's background, left cover and right cover URLs, in that order.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import android.text.TextUtils
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveLuckGiftText
import rx.functions.Func1

internal object LuckGiftImageUrls : Func1<BiliLiveLuckGiftText, List<String>> {
	/**
	 * Null and empty entries are dropped, so all three missing gives an empty list.
	 */
	override fun call(text: BiliLiveLuckGiftText) = with(text) {
		listOf(background, leftCover, rightCover)
	}.filterNotNull().filterNot(TextUtils::isEmpty)
}
