/*
 * Declares a read-only string property, logTag, that implementers must supply.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base

interface LogTagProvider {

    val logTag: String
}
