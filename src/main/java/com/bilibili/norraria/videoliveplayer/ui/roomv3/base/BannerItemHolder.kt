/*
 * Wraps one LiveActivityBannerItem in a read-only property, adding no behavior.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem

class BannerItemHolder (val bannerItem: LiveActivityBannerItem)
