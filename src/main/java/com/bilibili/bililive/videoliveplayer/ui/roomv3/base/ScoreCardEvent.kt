package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.bililive.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomScoreCard

class ScoreCardEvent(val scoreCard: NorraRiaRoomScoreCard)
