/*
 * Holds a BiliLiveboxStatus in the same shape as GoldBoxEvent, but as a distinct type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus

class LiveBoxStatusEvent(val goldBox: BiliLiveboxStatus)
