package com.bilibili.norraria.videoliveplayer.ui.livecenter

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCenterTitleData

/**
 * Adds no members to NorraRiaTitleBase. Only its type differs.
 */
class LiveTitleSimpleItem : NorraRiaCenterTitleData.NorraRiaTitleBase()
