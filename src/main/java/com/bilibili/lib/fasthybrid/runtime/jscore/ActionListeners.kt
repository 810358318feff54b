package com.bilibili.lib.fasthybrid.runtime.jscore

fun createListener(action: () -> Unit) = object : LoadSideEffect {
    override fun onLoadStart() {
    }

    override fun onScriptsLoaded() {
        action.invoke()
    }
}
