/*
 * Carries one read-only boolean selection flag, fixed when the event is built.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class SelectedEvent(val isSelected: Boolean)
