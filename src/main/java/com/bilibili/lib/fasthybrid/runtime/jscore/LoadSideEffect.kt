package com.bilibili.lib.fasthybrid.runtime.jscore

/** Hears an app's or a game's scripts load: their start and their end. */
interface LoadSideEffect {
    fun onScriptsStart()

    fun onScriptsLoaded()
}
