/*
 * Writes each luck gift text it receives into a shared Ref.ObjectRef, replacing the previous
 * value.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveLuckGiftText
import kotlin.jvm.internal.Ref
import rx.functions.Action1

internal class RefElementSetter(
		private val ref: Ref.ObjectRef<BiliLiveLuckGiftText>
) : Action1<BiliLiveLuckGiftText> {
	override fun call(element: BiliLiveLuckGiftText) {
		ref.element = element
	}
}
