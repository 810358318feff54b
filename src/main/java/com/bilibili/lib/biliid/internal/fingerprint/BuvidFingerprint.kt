/*
 * Maintains a device fingerprint as two ids, one calculated locally and one issued by the server,
 * guarded by a single read-write lock. start posts an init task only when the feature is enabled.
 * That task reuses the stored id or, on the main process, recalculates and persists it, then
 * publishes both ids under the write lock. On the main process it then posts a sync task that
 * uploads the local id with collected data and stores the server reply. Readers take the read lock
 * and return empty or null when the feature is disabled.
 */
package com.bilibili.lib.biliid.internal.fingerprint

import android.net.Uri
import android.os.Build
import android.support.annotation.VisibleForTesting
import android.support.annotation.WorkerThread
import app.player.Data as BuvidData
import app.player.BuvidProvider
import app.player.DeviceIdStore
import app.player.FingerprintSync
import app.player.HandlerFactory
import player.buildFingerprint
import player.isSameDevice
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.internal.fingerprint.data.DataCollector
import com.bilibili.lib.biliid.utils.BiliIdManager
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.danmaku.android.log.BLog

object BuvidFingerprint {
    private const val TAG_INIT = "biliid.fingerprint"

    lateinit var buvidLocal: String
    var buvidServer: String? = null

    @get:VisibleForTesting
    val buvidLocalSafe: String
        get() {
            if (!ENABLED) {
                return ""
            }
            readLock.lock()
            try {
                return if (::buvidLocal.isInitialized) buvidLocal else ""
            } finally {
                readLock.unlock()
            }
        }

    @get:VisibleForTesting
    val buvidServerSafe: String?
        get() {
            if (!ENABLED) {
                return null
            }
            readLock.lock()
            try {
                return buvidServer
            } finally {
                readLock.unlock()
            }
        }

    lateinit var data: BuvidData

    private val LOCK = ReentrantReadWriteLock()
    private val readLock = LOCK.readLock()
    private val writeLock = LOCK.writeLock()

    /**
     * Evaluated once, when the object first loads; the !! throws if no BiliIdManager instance
     * exists yet.
     */
    private val ENABLED = BiliIdManager.requireInstance()!!.getDeviceInfo().isFingerprintEnabled()
    private val MAIN_PROCESS = BiliContext.isMainProcess()


    @WorkerThread
    private fun initFingerprint() {
        BLog.dfmt(TAG_INIT, "Start init fingerprint.")
        val env = DeviceIdStore.getInstance()
        var idLocal = env.auxId
        // The stored id is reused only when it is present and the stored device still matches;
        // otherwise it is recalculated or dropped.
        if (idLocal.isNullOrBlank() || !isSameDevice(env)) {
            if (MAIN_PROCESS) {
                BLog.dfmt(TAG_INIT, "No buvidLocal in env, calculate right now.")
                data = DataCollector.collect()
                val buvidLegacy = BuvidProvider.getInstance().resolveBuvid()
                idLocal = buildFingerprint(buvidLegacy, data)
                env.setPrimaryId(idLocal)
                val brand = Uri.encode(Build.BRAND)
                val model = Uri.encode(Build.MODEL)
                env.setCustomValue("brand", brand)
                env.setCustomValue("model", model)
            } else {
                BLog.d(TAG_INIT, "Do not calculate buvidLocal on other process.")
                // Other processes never calculate the local id, so their fingerprint is the stored
                // server token or an empty string.
                idLocal = ""
            }
        }
        // Both ids are written under one write lock, so a reader never sees a new local id paired
        // with an old server id.
        writeLock.lock()
        try {
            // idLocal is non-null here: it is either the stored non-blank value or the one
            // assigned above.
            buvidLocal = idLocal!!
            buvidServer = env.auxToken
        } finally {
            writeLock.unlock()
        }
        BLog.vfmt(TAG_INIT, "Init fingerprint from env, buvidLocal=%s, buvidServer=%s.", buvidLocal, buvidServer)

        if (MAIN_PROCESS) {
            // sync buvidServer in the background, only on the main process.
            HandlerFactory.post(2, ServerSyncTask(env))
        }
    }

    @JvmStatic
    fun start() {
        if (ENABLED) {
            BLog.i(TAG_INIT, "Biliid fingerprint enabled.")
            HandlerFactory.post(3, FingerprintInitTask)
        } else {
            BLog.i(TAG_INIT, "Biliid fingerprint disabled.")
        }
    }

    // Prefers the server-issued id and falls back to the locally calculated one.
    @JvmStatic
    fun getFingerprint(): String {
        if (!ENABLED) {
            return ""
        }
        readLock.lock()
        try {
            // A blank server id counts as absent, so a server value of " " falls through to the
            // local id.
            return when {
                !buvidServer.isNullOrBlank() -> buvidServer!!
                ::buvidLocal.isInitialized -> buvidLocal
                else -> ""
            }
        } finally {
            readLock.unlock()
        }
    }

    private class ServerSyncTask(private val env: DeviceIdStore) : Runnable {
        override fun run() {
            BLog.d(TAG_INIT, "Sync buvidServer on main process.")
            // Init collects data only when it has to recalculate the id, so after a reused stored
            // id it is collected here.
            if (!BuvidFingerprint::data.isInitialized) {
                data = DataCollector.collect()
            }
            // buvidLocal is already initialized, because this task is posted only after the write
            // above.
            FingerprintSync.upload(buvidLocal, data) { server ->
                writeLock.lock()
                try {
                    buvidServer = server
                } finally {
                    writeLock.unlock()
                }
                BLog.vfmt(TAG_INIT, "Update fingerprint from server, buvidServer=%s.", buvidServer)
                if (!server.isNullOrBlank()) {
                    env.setSecondaryId(server)
                }
            }
        }
    }
    private object FingerprintInitTask : Runnable {
        override fun run() {
            initFingerprint()
        }
    }
}
