/*
 * Wraps a single NorraRiaRoomBanner.BannerItem so that it can travel as its own event type.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner

class BannerItemEvent(val bannerItem: NorraRiaRoomBanner.BannerItem)
