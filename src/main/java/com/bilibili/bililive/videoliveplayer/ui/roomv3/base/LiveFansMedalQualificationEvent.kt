package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** A sent gift made the viewer eligible for the anchor's fan medal. */
class LiveFansMedalQualificationEvent
