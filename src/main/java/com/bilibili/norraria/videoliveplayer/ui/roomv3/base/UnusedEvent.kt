/*
 * Carries no data, so as a plain class its instances compare by identity.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class UnusedEvent
