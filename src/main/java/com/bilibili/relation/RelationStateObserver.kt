/*
 * Turns each published map of versioned relation states into listener calls, delivering only the
 * entries whose version is above the highest one already delivered. Entries are grouped by status,
 * and the groups are sent as loading, then success, then error; empty groups are skipped.
 */
package com.bilibili.relation

import android.arch.lifecycle.Observer
import com.bilibili.lib.arch.lifecycle.Status
import kotlin.math.max

internal class RelationStateObserver(private val observer: RelationListener) : Observer<Map<Long, Pair<RelationState, Int>>> {

    /**
     * Highest version dispatched so far; it starts at 0, below the first pushed version of 1.
     */
    private var version: Int = 0

    override fun onChanged(value: Map<Long, Pair<RelationState, Int>>?) {
        dispatchChanges(value)
    }

    fun dispatchChanges(value: Map<Long, Pair<RelationState, Int>>?) {
        value ?: return

        val loadings = linkedMapOf<Long, RelationState>()
        val successes = linkedMapOf<Long, RelationState>()
        val errors = linkedMapOf<Long, RelationState>()

        var latestVersion = version
        val addIfNewer = { list: MutableMap<Long, RelationState>, pair: Pair<RelationState, Int> ->
            if (pair.second > version) {
                list[pair.first.mid] = pair.first
                latestVersion = max(latestVersion, pair.second)
            }
        }

        for (v in value.values) {
            when (v.first.status) {
                Status.LOADING -> addIfNewer(loadings, v)
                Status.SUCCESS -> addIfNewer(successes, v)
                Status.ERROR -> addIfNewer(errors, v)
                else -> {
                }
            }
        }

        if (loadings.isNotEmpty()) {
            observer.onLoading(loadings)
        }

        if (successes.isNotEmpty()) {
            observer.onSuccess(successes)
        }

        if (errors.isNotEmpty()) {
            observer.onError(errors)
        }

        // Entries at or below this version are skipped on later changes.
        version = latestVersion
    }


}
