/*
 * Wraps one NorraRiaBannerRedNotice read-only; same shape as BannerRedNoticeHolder, but a
 * different type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice

class BannerRedNoticeCopyHolder (val notice: NorraRiaBannerRedNotice)
