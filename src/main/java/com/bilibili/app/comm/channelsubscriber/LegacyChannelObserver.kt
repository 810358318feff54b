/*
 * Request-lifecycle callback contract with start, refresh, failure and finish hooks, each given a
 * fromContinue flag, plus queries for interception, progress and activity.
 */
package com.bilibili.app.comm.channelsubscriber

@Deprecated("Use ChannelRequestObserver instead")
interface LegacyChannelObserver {

    fun shouldIntercept(fromContinue: Boolean): Boolean

    fun isInProgress(): Boolean

    fun onFailure(fromContinue: Boolean, t: Throwable?)

    fun isActive(): Boolean

    fun onStart(fromContinue: Boolean)

    fun onFinish(fromContinue: Boolean)

    fun onRefresh(fromContinue: Boolean)

}
