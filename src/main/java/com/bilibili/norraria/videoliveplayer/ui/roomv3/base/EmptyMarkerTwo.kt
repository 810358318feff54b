/*
 * Stateless class like EmptyMarker, told apart from it only by its type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class EmptyMarkerTwo
