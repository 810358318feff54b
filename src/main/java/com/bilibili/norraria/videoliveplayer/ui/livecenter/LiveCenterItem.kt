/*
 * Open base type that every live center list entry extends.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

open class LiveCenterItem
