/*
 * Holds no state, so instances can be told apart only by their type or identity.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class SpareEvent
