package com.bilibili.xpref

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * Holds the preferences that XprefSharedPreferences reads and writes from any process. Each call
 * names the preference file in "$xpref.name" and the operation by its method code: "$1" all,
 * "$2" to "$7" one typed value, "$8" contains, "$9" commit. A commit notifies uri/name/key for
 * each key it writes, and uri/name/"$xpref.NULL" when it clears.
 */
class XprefProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val name = extras?.getString("\$xpref.name") ?: return null
        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return when (method) {
            "\$1" -> prefs.all.toBundle()
            "\$2" -> (prefs.all[arg] as? String).toBundle()
            "\$3" -> (prefs.all[arg] as? Set<*>).toBundle()
            "\$4" -> (prefs.all[arg] as? Int).toBundle()
            "\$5" -> (prefs.all[arg] as? Long).toBundle()
            "\$6" -> (prefs.all[arg] as? Float).toBundle()
            "\$7" -> (prefs.all[arg] as? Boolean).toBundle()
            "\$8" -> if (prefs.contains(arg)) true.toBundle() else null
            "\$9" -> {
                commit(context, name, prefs, extras)
                null
            }
            else -> null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun commit(context: Context, name: String, prefs: SharedPreferences, extras: Bundle) {
        val clear = extras.getBoolean("\$xpref.clear")
        val edits = extras.toMap() - "\$xpref.name" - "\$xpref.clear"
        val editor = prefs.edit()
        if (clear) {
            editor.clear()
        }
        for ((key, value) in edits) {
            when (value) {
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
            }
        }
        editor.commit()
        val base = context.getProviderUri().buildUpon().appendPath(name).build()
        val keys = if (clear) listOf("\$xpref.NULL") + edits.keys else edits.keys
        for (key in keys) {
            context.contentResolver.notifyChange(base.buildUpon().appendPath(key).build(), null)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
