/*
 * Narrows a nullable luck gift text to non-null. A null input throws NullPointerException.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveLuckGiftText
import rx.functions.Func1

internal object LuckGiftTextNonNull : Func1<BiliLiveLuckGiftText?, BiliLiveLuckGiftText> {
	override fun call(text: BiliLiveLuckGiftText?) = text!!
}
