/*
 * Small JSON helpers built on ConfigManager3.delegate. optFromJson returns null for a missing or
 * non-object field and rethrows any parse failure as a JSONException carrying the same message.
 */
package app.player

import org.json.JSONException
import org.json.JSONObject

fun <T> fromJson(json: String, clazz: Class<T>): T? = ConfigManager3.delegate.parseObject(json, clazz)

fun toJson(obj: Any): String = ConfigManager3.delegate.toJson(obj)

fun <T> JSONObject.optFromJson(name: String, clazz: Class<T>): T? {
    val o = optJSONObject(name) ?: return null
    try {
        return fromJson(o.toString(), clazz)
    } catch (e: Exception) {
        throw JSONException(e.message)
    }
}
