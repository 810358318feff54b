/*
 * Opens and caches preferences per package and file path, holding each instance weakly so an
 * unused one can be collected and reopened later. In multi-process mode, each instance broadcasts
 * its changed keys under a package-specific permission action. The first such instance per package
 * registers the single receiver for that action. Incoming broadcasts reach dispatchRemoteUpdate,
 * which ignores this process's own messages and notifies the matching instance if it is still
 * alive.
 */
package com.bilibili.lib.blkv.internal.sp

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.player.BlkvSharedPreferences
import app.player.SharedPrefsOpener
import com.bilibili.lib.blkv.internal.Batchable
import com.bilibili.lib.foundation.appInfo
import java.io.File
import java.lang.ref.WeakReference

internal object SharedPreferencesRegistry {

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Maps package name to file absolute path to a weakly held instance; the outer map is locked
     * only for lookup, and each inner map is locked for its own reads and writes.
     */
    private val cachesByPackage = HashMap<String, MutableMap<String, WeakReference<BatchedSpImpl>>>()
    /**
     * Records per package whether the shared receiver is registered, so it is registered at most
     * once per package.
     */
    private val receiverRegistered = HashMap<String, Boolean>()

    private val receiver = ChangeReceiver()
    private val Context.permissionName: String
        get() = "$packageName.permission.BLKV"

    /**
     * @param isMultiProcess Controls both writing strategy and sync strategy.
     */
    fun open(context: Context, file: File, isMultiProcess: Boolean): BlkvSharedPreferences {
        val name = file.absolutePath
        val appContext = context.applicationContext ?: context
        return getOrCreateCache(context, name) {
            if (isMultiProcess) {
                val permission = context.permissionName
                object : BatchedSpImpl(appContext, SharedPrefsOpener.openKv(file, true) as Batchable) {
                    init {
                        // Runs while the instance is built inside getOrCreateCache; the
                        // check-and-set under this lock stops a second multi-process file from
                        // registering the receiver again.
                        synchronized(receiverRegistered) {
                            if (receiverRegistered[this.context.packageName] != true) {
                                receiverRegistered[this.context.packageName] = true
                                val filter = IntentFilter(permission)
                                this.context.registerReceiver(receiver, filter, permission, null)
                            }
                        }
                    }

                    override fun notifyKeysChanged(keys: ArrayList<String>, fromThisProcess: Boolean) {
                        super.notifyKeysChanged(keys, fromThisProcess)
                        // The broadcast carries the file path, the sending process and the keys;
                        // only holders of the permission receive it, and the sender's own copy is
                        // dropped by process name.
                        this.context.sendBroadcast(Intent(permission)
                                .putExtra("extra:name", name)
                                .putExtra("extra:process", appInfo.processName)
                                .putStringArrayListExtra("extra:keys", keys), permission)
                    }
                }
            } else {
                BatchedSpImpl(appContext, SharedPrefsOpener.openKv(file, false) as Batchable)
            }
        }
    }

    private fun getOrCreateCache(context: Context, name: String, creator: () -> BatchedSpImpl): BatchedSpImpl {
        val caches = synchronized(cachesByPackage) {
            cachesByPackage.getOrPut(context.packageName) { HashMap() }
        }
        return synchronized(caches) {
            // Creating under the inner lock gives two callers for the same path one shared
            // instance; a cleared reference is replaced by a new instance.
            caches[name]?.get() ?: creator().also { caches[name] = WeakReference(it) }
        }
    }

    internal fun dispatchRemoteUpdate(context: Context, intent: Intent) {
        if (intent.getStringExtra("extra:process") != appInfo.processName) {
            intent.getStringExtra("extra:name")?.let { name ->
                intent.getStringArrayListExtra("extra:keys")?.let { keys ->
                    // If cache is present, dispatch change.
                    findCache(context, name)?.onKeysChanged(keys, false)
                }
            }
        }
    }

    private fun findCache(context: Context, name: String): BatchedSpImpl? {
        val caches = synchronized(cachesByPackage) { cachesByPackage[context.packageName] } ?: return null
        return synchronized(caches) { caches[name]?.get() }
    }

}
