/*
 * Keeps one shared wrapper over the Tencent CookieSyncManager. If getInstance finds no existing
 * manager, it creates one from the application context. Calling sync before any getInstance call
 * fails, because the lateinit manager is still unset.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import com.tencent.smtt.sdk.CookieSyncManager

class CookieSyncManagerWrapper private constructor() {
    fun sync() {
        manager.sync()
    }

    companion object {
        private lateinit var manager: CookieSyncManager
        private val singleton = CookieSyncManagerWrapper()

        @JvmStatic
        fun getInstance(context: Context): CookieSyncManagerWrapper {
            val syncManager: CookieSyncManager = try {
                CookieSyncManager.getInstance()
            } catch (e: IllegalStateException) {
                CookieSyncManager.createInstance(context.applicationContext)
            }
            manager = syncManager
            return singleton
        }
    }
}
