/*
 * Single-method callback that delivers one boolean result.
 */
package com.bilibili.app.comm.channelsubscriber

interface BooleanCallback {
    fun onResult(result: Boolean)
}
