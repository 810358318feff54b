/*
 * Wraps a callback as a LoadSideEffect that runs it when scripts load.
 */
package com.bilibili.lib.fasthybrid.runtime.jscore

fun createListener(action: () -> Unit) = object : LoadSideEffect {
    override fun onScriptsStart() {
    }

    override fun onScriptsLoaded() {
        action.invoke()
    }
}
