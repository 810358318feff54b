package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomScoreCard

/**
 * Wraps a non-null NorraRiaRoomScoreCard in a read-only property of the event.
 */
class ScoreCardEvent(val scoreCard: NorraRiaRoomScoreCard)
