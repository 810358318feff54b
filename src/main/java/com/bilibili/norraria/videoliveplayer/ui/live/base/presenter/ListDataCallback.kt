/*
 * Extends LoadErrorCallback with onListLoaded, which receives a list of T that may be null.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

interface ListDataCallback<in T> : LoadErrorCallback {

    fun onListLoaded(data: List<T>?)
}
