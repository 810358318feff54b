package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/** The guard purchase dialog closed. */
class BuyGuardDialogDismissEvent
