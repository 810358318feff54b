/*
 * Declares a single refresh method that takes no arguments, for implementers to provide.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

interface Refreshable {

    fun refresh()
}
