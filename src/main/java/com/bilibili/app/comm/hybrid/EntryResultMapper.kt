/*
 * Turns the finished load into a result. A faulted task is logged and yields an empty list;
 * otherwise the result is a read-only view over the live shared configs, so later reloads show
 * through it.
 */
package com.bilibili.app.comm.hybrid

import android.util.Log
import bolts.Continuation
import bolts.Task
import java.util.Collections

internal object EntryResultMapper : Continuation<Unit, List<UrlMatchRule>> {
    override fun then(task: Task<Unit>): List<UrlMatchRule> {
        if (task.isFaulted) {
            Log.w("", "error loading entries", task.error)
            return emptyList()
        }
        return Collections.unmodifiableList(DefaultModResourceConfig.configs.configs)
    }
}
