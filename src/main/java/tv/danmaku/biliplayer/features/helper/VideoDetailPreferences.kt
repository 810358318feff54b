/*
 * Key-value store over one lazily opened SharedPreferences file; writes pick a putter from the
 * value's runtime type and apply asynchronously, reads pick a getter from the default's type.
 */
package tv.danmaku.biliplayer.features.helper

import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore

object VideoDetailPreferences {
  private val preference by lazy {
    PreferenceStore(
      BiliContext.getApplication(),
      "video_detail_preference"
    ).preferences
  }

  @JvmStatic
  fun <T : Any> putValue(key: String, value: T?) {
    // A null value writes nothing, and an unsupported type such as Double leaves the editor empty.
    value?.let {
      preference
        .edit()
        .also { putter ->
          when(it) {
            is Int -> putter.putInt(key, it)
            is Boolean -> putter.putBoolean(key, it)
            is Float -> putter.putFloat(key, it)
            is Long -> putter.putLong(key, it)
            is String -> putter.putString(key, it)
            else -> Unit
          }
        }
        .apply()
    }
  }

  @JvmStatic
  fun <T> getValue(key: String, defaultValue: T): T {
    // Long has a putter above but no getter here, so a Long default throws
    // IllegalArgumentException.
    val value = when (defaultValue) {
      is Int -> preference.getInt(key, defaultValue)
      is Boolean -> preference.getBoolean(key, defaultValue)
      is Float -> preference.getFloat(key, defaultValue)
      is String -> preference.getString(key, defaultValue)
      else -> throw IllegalArgumentException("not support type defaultValue $defaultValue")
    }
    return value as T
  }
}
