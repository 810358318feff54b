package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/**
 * The user panel's red alarm (USER_PANEL_RED_ALARM): the user card's badge is read again.
 */
class MyUserCardBadgeUpdateEvent
