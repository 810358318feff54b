/*
 * Reads remote config values; getInt returns its second argument if the lookup throws, and
 * getString forwards its default.
 */
package app.player

object ConfigReader {
    fun getInt(key: String, i: Int): Int {
        var i = i
        try {
            return RemoteConfig.getInstance().getInt(key)
        } catch (e: Exception) {
            return i
        }

    }

    fun getString(key: String, str2: String? = null): String? {
        return RemoteConfig.getInstance().getString(key, str2)
    }
}
