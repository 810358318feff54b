/*
 * Carries one integer named random as a read-only property of the event object.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class RandomValueEvent(val random: Int)
