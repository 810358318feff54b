/*
 * Wraps any ApiCall in a CacheAwareCall, as used by loadMySubscribeChannels.
 */
package com.bilibili.pegasus.api

import app.player.ApiCall
import com.bilibili.pegasus.widgets.CacheAwareCall

fun <T> ApiCall<T>.wrap() = CacheAwareCall(this)
