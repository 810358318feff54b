/*
 * Holds no fields, and as a plain class its instances compare by identity only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class DummyEvent
