/*
 * Implements SharedPreferences by forwarding every read and write through ContentResolver.call to
 * the provider URI, tagging each request with the preference name under "$xpref.name". Reads send
 * a method code and key, then take the value from "$xpref.ret" in the reply. Edits collect in
 * EditorImpl's Bundle and are sent together on commit. Listeners are kept weakly, and one
 * ContentObserver stays registered while any listener exists.
 */
package com.bilibili.xpref

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.RestrictTo
import android.util.Log
import java.lang.ref.WeakReference
import java.util.WeakHashMap

@RestrictTo(RestrictTo.Scope.LIBRARY)
class XprefSharedPreferences(
        context: Context,
        private val prefName: String
) : SharedPreferences {

    private val resolver: ContentResolver = context.contentResolver
    private val uri: Uri = context.getProviderUri()
    /**
     * These are the request extras for reads that send no extra; this shared Bundle carries only
     * the preference name.
     */
    private val defaultBundle: Bundle = Bundle(1).also { it.putString("\$xpref.name", prefName) }
    /**
     * A WeakHashMap with null values serves as a weak set, so a listener nothing else references
     * drops out without being unregistered.
     */
    private val listeners = WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Any?>()

    private var observer: ContentObserver? = null

    override fun getAll(): Map<String, Any?> {
        return call("\$1", null, null).toMap()
    }

    override fun getString(key: String?, defValue: String?): String? {
        // A failed call, a missing reply, a null value or a value of another type all yield
        // defValue.
        return call("\$2", key, null)?.get("\$xpref.ret") as? String ?: defValue
    }

    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? {
        return call("\$3", key, null).getStringSet(defValues)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return call("\$4", key, null)?.get("\$xpref.ret") as? Int ?: defValue
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return call("\$5", key, null)?.get("\$xpref.ret") as? Long ?: defValue
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return call("\$6", key, null)?.get("\$xpref.ret") as? Float ?: defValue
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return call("\$7", key, null)?.get("\$xpref.ret") as? Boolean ?: defValue
    }

    override fun contains(key: String?): Boolean {
        // Any non-null reply counts as present; a failed call, which call turns into null, reports
        // false.
        return call("\$8", key, null) != null
    }

    override fun edit(): SharedPreferences.Editor {
        return EditorImpl()
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners[listener] = null
        registerObserver()
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
        // The observer is removed only once the last listener is gone.
        unregisterObserver()
    }

    @Synchronized
    private fun registerObserver() {
        if (observer == null) {
            // Observes the provider URI with the preference name appended, including descendants,
            // so that per-key change URIs under it are delivered.
            val uri = uri.buildUpon().appendPath(prefName).build()
            observer = ChangeObserver(resolver, this).also {
                resolver.registerContentObserver(uri, true, it)
            }
        }
    }

    @Synchronized
    private fun unregisterObserver() {
        if (listeners.isEmpty()) {
            observer?.let { resolver.unregisterContentObserver(it) }
            observer = null
        }
    }

    private class ChangeObserver(
            private var resolver: ContentResolver?,
            client: XprefSharedPreferences
    ) : ContentObserver(Handler(Looper.getMainLooper())) {

        /**
         * Holds the preferences weakly so the observer does not keep them alive; once they are
         * collected, the next change unregisters the observer.
         */
        private val clientRef = WeakReference(client)

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val client = clientRef.get()
            if (client != null && client.listeners.isNotEmpty()) {
                // The last path segment names the changed key, so ".../prefName/token" gives key
                // "token"; the "$xpref.NULL" segment maps to a null key.
                val key = uri?.lastPathSegment.let { if ("\$xpref.NULL" == it) null else it }
                // The keys are copied first so a listener can register or unregister during the
                // loop without breaking iteration.
                for (listener in client.listeners.keys.toList()) {
                    listener.onSharedPreferenceChanged(client, key)
                }
            } else {
                resolver?.unregisterContentObserver(this)
                resolver = null
                // Clears the field only if it still points to this observer, so a newer observer
                // registered in the meantime is kept.
                client?.let { synchronized(it) { if (it.observer === this) it.observer = null } }
            }
        }
    }

    private inner class EditorImpl : SharedPreferences.Editor {

        private var bundle = Bundle()

        override fun putString(key: String?, value: String?): SharedPreferences.Editor {
            bundle.putString(key, value)
            return this
        }

        override fun putStringSet(key: String?, values: Set<String>?): SharedPreferences.Editor {
            bundle.putStringArrayList(key, values?.toArrayList())
            return this
        }

        override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
            bundle.putInt(key, value)
            return this
        }

        override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
            bundle.putLong(key, value)
            return this
        }

        override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
            bundle.putFloat(key, value)
            return this
        }

        override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
            bundle.putBoolean(key, value)
            return this
        }

        override fun remove(key: String?): SharedPreferences.Editor {
            bundle.remove(key)
            // Storing null keeps the key in the Bundle, so the removal is sent along with the
            // other edits; a later put for the same key replaces it.
            bundle.putString(key, null) // Mark as removed
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            // Edits made before and after clear are kept with the flag.
            bundle.putBoolean("\$xpref.clear", true)
            return this
        }

        override fun commit(): Boolean {
            // Returns false when the provider call fails.
            val bundle = bundle
            // The bundle is reset, so a later commit sends only new edits. Failures are logged.
            this.bundle = Bundle()
            return try {
                // The edit Bundle goes out as the extras of method "$9", with the preference name
                // added just before sending.
                resolver.call(uri, "\$9", null, bundle.also { it.putString("\$xpref.name", prefName) })
                true
            } catch (e: Exception) {
                Log.w("Silhouette", e)
                false
            }
        }

        override fun apply() {
            commit()
        }
    }

    /**
     * Sends one request. A non-null extra gets the preference name added in place; otherwise the
     * shared defaultBundle is used. Any exception is logged and turned into null, which the
     * getters treat as no value.
     */
    fun call(method: String, key: String?, extra: Bundle?): Bundle? {
        return try {
            resolver.call(uri, method, key, extra?.also {
                it.putString("\$xpref.name", prefName)
            } ?: defaultBundle)
        } catch (e: Exception) {
            Log.w("Silhouette", e)
            null
        }
    }

    companion object
}
