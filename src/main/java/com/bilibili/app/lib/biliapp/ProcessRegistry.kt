/*
 * Maps a process name to the ApplicationListener that serves it.
 */
package com.bilibili.app.lib.biliapp

import com.bilibili.base.ApplicationListener

interface ProcessRegistry {
    fun get(name: String): ApplicationListener
}
