/*
 * Declares a class with no state, so its instances differ from other values only by type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class EmptyMarker
