/*
 * Carries a single integer level as a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class LevelEvent(val level: Int)
