/*
 * Bundles capsule user info, recharge status and gift rank into one Triple, for use as a
 * three-argument Rx combiner.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGiftRank
import com.bilibili.norraria.videoliveplayer.net.beans.capsule.BiliLiveCapsuleUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRechargeStatusData
import rx.functions.Func3

internal object UserRankTripleZipper : Func3<BiliLiveCapsuleUserInfo?, BiliLiveRechargeStatusData?, NorraRiaGiftRank?,
		Triple<BiliLiveCapsuleUserInfo?, BiliLiveRechargeStatusData?, NorraRiaGiftRank?>> {
	/**
	 * Each argument may be null and is passed through unchanged in the same order, so readers must
	 * check every slot.
	 */
	override fun call(
			userInfo: BiliLiveCapsuleUserInfo?,
			rechargeStatus: BiliLiveRechargeStatusData?,
			rankInfo: NorraRiaGiftRank?
	) = Triple(userInfo, rechargeStatus, rankInfo)
}
