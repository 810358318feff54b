/*
 * Adapts a Batchable store to the SharedPreferences interface. Reads go through getValue, which
 * maps the store's missing-key sentinel to the caller's default and turns stored arrays back into
 * sets. Writes are buffered in a BatchEditor and passed to the store as one batch by commit or
 * apply. After each batch the changed keys go to onKeysChanged, which delivers them to a snapshot
 * of the registered listeners on the main thread. Batches sent with apply run on one shared
 * single-thread executor, so they reach the store in the order apply was called.
 */
package com.bilibili.lib.blkv.internal.sp

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import app.player.BlkvSharedPreferences
import com.bilibili.lib.blkv.internal.Batchable
import com.bilibili.lib.blkv.internal.kv.LazyValue
import java.util.concurrent.Executors
import com.bilibili.lib.blkv.internal.sp.SharedPreferencesRegistry as Handlers
import java.util.concurrent.ThreadFactory

internal open class BatchedSpImpl(
    protected val context: Context,
    batchable: Batchable
) : BlkvSharedPreferences {
    val raw: Batchable = batchable
    /**
     * Guarded by synchronizing on the list itself; delivery works on a copy, so listeners may
     * register or unregister during a callback.
     */
    private val listeners = arrayListOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    @Suppress("UNCHECKED_CAST")
    override fun getAll(): MutableMap<String, Any?> = (raw.getAll() as MutableMap<String, Any?>).apply {
        val each = iterator()
        while (each.hasNext()) {
            val curr = each.next()
            // Keys with this prefix are removed from the returned map, so callers never see them.
            if (curr.key.startsWith("__compat_android_sp:")) {
                each.remove()
            } else if (curr.value is Array<*>) {
                curr.setValue((curr.value as Array<*>).toSet())
            }
        }
    }

    inner class BatchEditor : SharedPreferences.Editor {
        /**
         * Writes recorded since the last commit, keyed by name; a later put to the same key
         * replaces the earlier one.
         */
        private val pending = hashMapOf<String, LazyValue>()
        private var cleared = false

        override fun clear(): SharedPreferences.Editor = apply {
            cleared = true
        }

        @Synchronized
        private fun putValue(key: String?, value: Any?): SharedPreferences.Editor = apply {
            // A null key is silently dropped; remove records a null value, which the store
            // receives like any other entry.
            if (key != null) pending[key] = LazyValue.create(value)
        }

        override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = putValue(key, value)

        override fun putInt(key: String?, value: Int): SharedPreferences.Editor = putValue(key, value)

        override fun remove(key: String?): SharedPreferences.Editor = putValue(key, null)

        override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = putValue(key, value)

        override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor =
            putValue(key, values?.toTypedArray())

        override fun putLong(key: String?, value: Long): SharedPreferences.Editor = putValue(key, value)

        override fun putString(key: String?, value: String?): SharedPreferences.Editor = putValue(key, value)

        @Synchronized
        override fun commit(): Boolean {
            val keyChanged = arrayListOf<String>()
            // keyChanged starts empty and is handed to the store; whatever it holds afterwards is
            // reported to listeners.
            val result = raw.commitChanges(cleared, pending, keyChanged)
            // Resetting both fields lets the same editor be reused for a fresh batch.
            pending.clear()
            cleared = false
            // With async false, listeners run inline when commit is called on the main thread.
            notifyKeysChanged(keyChanged, false)
            return result
        }

        @Synchronized
        override fun apply() {
            // The callback passes async true, so delivery is always reposted to the main thread.
            raw.commitAsync(cleared, pending, EXECUTOR) {
                notifyKeysChanged(it, true)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal open fun <T> getValue(key: String?, defValue: T?): T? {
        if (key == null) return defValue
        val value = raw.get(key, absent)
        // Missing keys and stored nulls both yield defValue; a stored array of "a" and "b" comes
        // back as the set {a, b}.
        return (if (value === absent) null else if (value is Array<*>) value.toSet() else value) as T? ?: defValue
    }

    override fun edit(): SharedPreferences.Editor = BatchEditor()

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    override fun contains(key: String?): Boolean {
        // absent is passed as the default, so it comes back exactly when the key is missing or
        // holds null.
        return if (key == null) false else getValue(key, absent) != absent
    }

    /**
     * The !! cannot fail on a missing key because the non-null defValue replaces any null result.
     */
    override fun getInt(key: String?, defValue: Int): Int = getValue(key, defValue)!!

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = getValue(key, defValues)

    override fun getString(key: String?, defValue: String?): String? = getValue(key, defValue)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = getValue(key, defValue)!!

    override fun getLong(key: String?, defValue: Long): Long = getValue(key, defValue)!!

    override fun getFloat(key: String?, defValue: Float): Float = getValue(key, defValue)!!

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // A null listener throws IllegalArgumentException instead of being stored.
        synchronized(listeners) { listeners.add(requireNotNull(listener)) }
    }

    open fun notifyKeysChanged(keys: ArrayList<String>, async: Boolean) {
        onKeysChanged(keys, async)
    }

    fun onKeysChanged(
        keys: ArrayList<String>,
        async: Boolean,
        listeners: Array<SharedPreferences.OnSharedPreferenceChangeListener>? = null
    ) {
        // A passed-in array is the snapshot taken before a repost, so listeners added or removed
        // in between do not change that delivery.
        val local = listeners ?: synchronized(this.listeners) { this.listeners.toTypedArray() }
        // Listeners are only called synchronously on the main thread; otherwise the call is reposted there.
        if (!async && Looper.myLooper() == Looper.getMainLooper()) {
            local.forEach { listener ->
                keys.forEach { key -> listener.onSharedPreferenceChanged(this, key) }
            }
        } else {
            // Reposting with async false and the same snapshot makes the posted call take the
            // inline branch on the main thread.
            Handlers.mainHandler.post { onKeysChanged(keys, false, local) }
        }
    }

    override fun toString(): String = "BatchedSpImpl(raw=$raw, listeners=$listeners)"

    companion object {
        // Sentinel returned by the store for a missing key.
        private val absent = Any()

        /**
         * One worker thread shared by every instance, so all apply batches run one after another.
         */
        private val EXECUTOR = Executors.newSingleThreadExecutor(BlspThreadFactory)
    }

    private object BlspThreadFactory : ThreadFactory {
        override fun newThread(runnable: Runnable?): Thread {
            return Executors.defaultThreadFactory().newThread(runnable).also { it.name = "BLSP" }
        }
    }
}
