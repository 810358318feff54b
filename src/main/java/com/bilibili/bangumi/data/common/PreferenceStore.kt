/*
 * Typed wrapper over the bangumi_pref SharedPreferences, opened lazily from the application on
 * first access. put dispatches on the runtime type of the value to the matching setter and falls
 * back to Java serialization stored as Base64 text. get dispatches on the type of the default
 * value instead. Writes use apply, so they are committed asynchronously.
 */
package com.bilibili.bangumi.data.common

import android.content.SharedPreferences
import android.util.Base64
import app.player.ErrorLogger2 as ErrorLogger
import com.bilibili.base.AppHolder
import com.bilibili.base.PreferenceStore as SharedPreferencesHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

object PreferenceStore {

  private val defaultPreferenceLazy = lazy {
    SharedPreferencesHelper(AppHolder.getApplication(), "bangumi_pref")
        .preferences
  }

  fun <T> put(key: String, value: T?) {
    // A null value is ignored: it neither writes nor removes the key.
    if (value != null) {
      getDefaultPreference().edit().apply {
        // Types other than these five go to putSerializable, which writes through a separate
        // editor of its own.
        when (value) {
          is Int -> putInt(key, value)
          is Boolean -> putBoolean(key, value)
          is Float -> putFloat(key, value)
          is Long -> putLong(key, value)
          is String -> putString(key, value)
          else -> putSerializable(key, value)
        }
      }.apply()
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: String, defaultValue: T): T {
    // Only Int, Long, Boolean, Float and String defaults are read, and anything else, including a
    // null default, throws. A value saved by putSerializable comes back only as its Base64 text,
    // when read with a String default.
    when (defaultValue) {
      is Int -> return getDefaultPreference().getInt(key, defaultValue) as T
      is Long -> return getDefaultPreference().getLong(key, defaultValue) as T
      is Boolean -> return getDefaultPreference().getBoolean(key, defaultValue) as T
      is Float -> return getDefaultPreference().getFloat(key, defaultValue) as T
      is String -> return getDefaultPreference().getString(key, defaultValue) as T
      else -> throw IllegalArgumentException("not support type defaultValue $defaultValue")
    }
  }

  fun contains(key: String) = getDefaultPreference().contains(key)
  fun remove(key: String) {
    getDefaultPreference().edit().remove(key).apply()
  }

  /** Stores a serializable value as a Base64 string under [key]. */
  fun putSerializable(key: String, value: Any?) {
    if (value == null) return
    val bos = ByteArrayOutputStream()
    var objOs: ObjectOutputStream? = null
    try {
      objOs = ObjectOutputStream(bos)
      objOs.writeObject(value)
      // Base64.DEFAULT inserts line breaks into long output, and the resulting text is stored with
      // putString.
      val objByte = Base64.encode(bos.toByteArray(), Base64.DEFAULT)
      val editor = getDefaultPreference().edit()
      editor.putString(key, String(objByte))
      editor.apply()
    } catch (e: IOException) {
      ErrorLogger.log(e)
    } finally {
      try {
        // Runs in finally, so the streams are closed even when serialization fails.
        bos.close()
        objOs?.close()
      } catch (e: IOException) {
        ErrorLogger.log(e)
      }
    }
  }

  private fun getDefaultPreference(): SharedPreferences {
    return defaultPreferenceLazy.value
  }

}
