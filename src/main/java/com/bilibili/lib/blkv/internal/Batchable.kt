/*
 * Declares a key-value store that can commit a batch of key-to-LazyValue changes, either directly
 * with a Boolean result or asynchronously with a callback run on a given executor.
 */
package com.bilibili.lib.blkv.internal

import app.player.KeyValueStore as KeyValueStore2
import com.bilibili.lib.blkv.internal.kv.LazyValue
import java.util.concurrent.Executor

internal interface Batchable : KeyValueStore2 {
    fun commitChanges(sync: Boolean, changes: Map<String, LazyValue>, keysToSync: java.util.ArrayList<String>): Boolean
    fun commitAsync(sync: Boolean, changes: Map<String, LazyValue>, executorForCallback: Executor, callback: (keysToNotify: java.util.ArrayList<String>) -> Unit)
}
