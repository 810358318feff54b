package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinMsg

/**
 * Wraps a non-null NorraRiaSkinMsg in a read-only property of the event.
 */
class SkinMsgEvent(val skinMsg: NorraRiaSkinMsg)
