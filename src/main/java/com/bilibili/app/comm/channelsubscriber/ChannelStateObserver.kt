/*
 * Turns the subscriber's per-channel state map into grouped listener callbacks. Each map entry
 * pairs a task with the version at which it was written. On each change, only entries newer than
 * the last version handled are picked up and grouped by LOADING, SUCCESS or ERROR, keyed by
 * channel id. The groups are then sent in that order to onLoading, onSuccess and onBatchResult.
 * The highest version seen is stored, so entries already delivered are skipped when the same map
 * arrives again.
 */
package com.bilibili.app.comm.channelsubscriber

import android.arch.lifecycle.Observer
import com.bilibili.app.comm.channelsubscriber.utils.ChannelStateListener
import com.bilibili.app.comm.channelsubscriber.utils.ChannelSubscribeTask
import com.bilibili.lib.arch.lifecycle.Status

class ChannelStateObserver(
        private val observer: ChannelStateListener
) : Observer<Map<Long, Pair<ChannelSubscribeTask, Int>>> {

    /**
     * Highest entry version already dispatched; entries at or below it are ignored.
     */
    private var version: Int = 0

    override fun onChanged(t: Map<Long, Pair<ChannelSubscribeTask, Int>>?) {
        dispatchStates(t)
    }

    fun dispatchStates(t: Map<Long, Pair<ChannelSubscribeTask, Int>>?) {
        // A null map, which LiveData may deliver, produces no callbacks.
        t ?: return

        val maxState = mutableMapOf<Status, MutableMap<Long, ChannelSubscribeTask>>()
        var latestVersion = version

        fun cacheState(status: Status, pair: Pair<ChannelSubscribeTask, Int>) {
            // Example: version is 3 and entries carry 2, 4 and 5, so only 4 and 5 are cached and
            // latestVersion becomes 5.
            if (pair.second > version) {
                maxState.getOrPut(status) { mutableMapOf() }[pair.first.channelId] = pair.first
                latestVersion = maxOf(latestVersion, pair.second)
            }
        }

        t.values.forEach {
            val status = it.first.status
            when (status) {
                Status.LOADING -> cacheState(status, it)
                Status.SUCCESS -> cacheState(status, it)
                Status.ERROR -> cacheState(status, it)
                else -> {
                }
            }
        }

        // Empty groups are never sent, so a listener is called only when that status has new
        // entries.
        if (maxState[Status.LOADING]?.isNotEmpty() == true) {
            observer.onLoading(maxState[Status.LOADING]!!)
        }

        if (maxState[Status.SUCCESS]?.isNotEmpty() == true) {
            observer.onSuccess(maxState[Status.SUCCESS]!!)
        }

        if (maxState[Status.ERROR]?.isNotEmpty() == true) {
            // Error entries go to onBatchResult rather than to a separate error callback.
            observer.onBatchResult(maxState[Status.ERROR]!!)
        }

        // Set only after every callback has run, so cacheState compares against the previous
        // version throughout the pass.
        version = latestVersion
    }
}
