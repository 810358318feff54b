/*
 * Carries a follow count as a Long, so values beyond the Int range fit without overflow.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class FollowCountEvent(val followCount: Long)
