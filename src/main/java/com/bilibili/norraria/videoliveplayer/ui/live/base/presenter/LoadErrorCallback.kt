/*
 * Extends HasMore with onError; PagePresenter sends failures there, and sends null after each
 * non-null success.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

interface LoadErrorCallback : HasMore {

    fun onError(t: Throwable?)
}
