/*
 * Only source is required; otherwise guardLevel defaults to 3, monthAmount to 1 and
 * scrollBannerTips to 0.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class GuardBannerParams(val source: Int, val guardLevel: Int = 3, val monthAmount: Int = 1, val scrollBannerTips: Int = 0)
