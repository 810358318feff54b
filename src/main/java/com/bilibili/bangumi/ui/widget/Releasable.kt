/*
 * Pair of hooks for stopping and restarting ongoing work, called by bindReleasable on window
 * detach and attach.
 */
package com.bilibili.bangumi.ui.widget

interface Releasable {
    fun pause()
    fun resume()
}
