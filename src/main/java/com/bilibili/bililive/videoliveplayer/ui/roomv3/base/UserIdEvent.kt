package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/**
 * Carries one user id as a Long in a read-only property named uid.
 */
class UserIdEvent(val uid: Long)
