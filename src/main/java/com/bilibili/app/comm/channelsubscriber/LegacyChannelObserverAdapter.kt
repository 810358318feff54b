/*
 * Base implementation of the legacy contract. shouldIntercept always returns false and the
 * lifecycle hooks do nothing. Subclasses must still implement isInProgress and isActive.
 */
package com.bilibili.app.comm.channelsubscriber

@Deprecated("Use ChannelRequestObserver instead")
abstract class LegacyChannelObserverAdapter : LegacyChannelObserver {
    override fun shouldIntercept(fromContinue: Boolean): Boolean {
        return false
    }

    override fun onStart(fromContinue: Boolean) {

    }

    override fun onFailure(fromContinue: Boolean, t: Throwable?) {

    }

    override fun onFinish(fromContinue: Boolean) {

    }

    override fun onRefresh(fromContinue: Boolean) {

    }
}
