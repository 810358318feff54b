package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle

/**
 * Pairs a nullable NorraRiaTitle with the integer card record id that goes with it.
 */
class TitleCardInfo(val title: NorraRiaTitle?, val cardRecordId: Int)
