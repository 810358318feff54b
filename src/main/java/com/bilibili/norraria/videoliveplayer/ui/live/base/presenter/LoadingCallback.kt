/*
 * Declares setLoading, which takes a boolean loading flag for implementers to handle.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

interface LoadingCallback {
    fun setLoading(loading: Boolean)
}
