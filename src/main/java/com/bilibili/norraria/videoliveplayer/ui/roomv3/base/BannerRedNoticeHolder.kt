/*
 * Wraps one NorraRiaBannerRedNotice; it differs from BannerRedNoticeCopyHolder only by type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice

class BannerRedNoticeHolder (val notice: NorraRiaBannerRedNotice)
