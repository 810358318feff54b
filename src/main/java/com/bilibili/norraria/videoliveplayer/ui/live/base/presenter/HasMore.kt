/*
 * Declares hasMore, a boolean query; PagePresenter's callback consults it for its cancel check.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

interface HasMore {

    fun hasMore(): Boolean
}
