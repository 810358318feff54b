/*
 * Declares callbacks to resolve a URL, start or cancel its preload, and release.
 */
package com.bilibili.preload

interface PreloadCallback {
    fun resolveUrl(url: String): String
    fun startPreload(url: String)
    fun cancelPreload(url: String)
    fun release()
}
