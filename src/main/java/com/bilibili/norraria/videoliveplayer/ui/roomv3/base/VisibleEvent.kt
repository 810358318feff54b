/*
 * Carries one read-only visibility flag, which is fixed when the event is constructed.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class VisibleEvent(val visible: Boolean)
