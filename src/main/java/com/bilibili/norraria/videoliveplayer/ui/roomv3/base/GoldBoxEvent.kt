/*
 * Carries a read-only BiliLiveboxStatus, and as a plain class it compares by reference.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus

class GoldBoxEvent(val goldBox: BiliLiveboxStatus)
