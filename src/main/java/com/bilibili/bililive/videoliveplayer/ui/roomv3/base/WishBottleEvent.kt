package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.wishbottle.beans.NorraRiaWishBottleBroadcast

/**
 * Wraps a non-null NorraRiaWishBottleBroadcast, which comes from the wishbottle beans package, in
 * a read-only property.
 */
class WishBottleEvent(val wishBottle: NorraRiaWishBottleBroadcast)
