/*
 * Answers AB flag lookups by key, memoizing one decision function per key; the memo is cleared
 * when the stored uid preference changes or the data version changes, and the global white-list
 * bean is rebuilt from preferences on each version change.
 */
package com.bilibili.lib.blconfig.internal

import common.createLazy

internal class AbFlagCache(
    private val context: DataVersionStore
) : (String, Boolean?) -> Boolean? {
    private val cache = hashMapOf<String, () -> Boolean>()
    private var mBean: ABBean by createLazy {
        ABBean(context.dataSp.getString("__global_white_list__", null), "android", -1, emptyList())
    }

    init {
        BlConfigSettings.baseSp.registerOnSharedPreferenceChangeListener { _, key ->
            if (key == "blconfig.uid")
                synchronized(cache) {
                    cache.clear()
                }
        }
        context.getDataVersionChanges().subscribe {
            mBean = ABBean(context.dataSp.getString("__global_white_list__", null), "android", -1, emptyList())
            synchronized(cache) {
                cache.clear()
            }
        }
    }


    /**
     * defaultValue is never consulted; the decision function is cached under the lock but run
     * outside it, so each call re-evaluates it.
     */
    override fun invoke(key: String, defaultValue: Boolean?): Boolean? =
        synchronized(cache) {
            cache.getOrPut(key) {
                resolveDecision(key)
            }
        }.invoke()

    private fun resolveDecision(key: String): () -> Boolean {
        val decisions: (() -> Boolean)? = when {
            context.hasDataVersion() -> {
                mBean.loadCondition(key, context)
            }
            else -> (context.envContext.currentAbBean())?.findCondition(key)
        }
        // Keys with no condition resolve to always false.
        return decisions ?: DecisionTree.ALWAYS_FALSE
    }
}
