/*
 * Reads feed settings from the remote config and falls back to local defaults. The game center is
 * visible unless the app key appears in a comma-separated remote list.
 */
package app.player

import android.text.TextUtils

import com.bilibili.api.BiliConfig

object PegasusConfig {
    private const val HIDE_GAME_CENTER_CHANNEL = "hide_gamecenter_in_category_channels"

    private var state = -1

    val isGameCenterVisible: Boolean
        get() = !containsItem(
            getRemoteString(HIDE_GAME_CENTER_CHANNEL),
            BiliConfig.getAppKey()
        )

    val prepareDuration: Int
        get() = getRemoteInt("pegasus_prepare_duration", 300)

    val prepareLoadingDuration: Int
        get() = getRemoteInt("pegasus_prepare_loading_duration", 800)

    private fun getRemoteString(key: String, def: String? = null): String? {
        return RemoteConfig.getInstance().getString(key, def)
    }

    /**
     * Any exception from the config lookup is swallowed and defValue is returned, so callers
     * always get a number.
     */
    private fun getRemoteInt(key: String, defValue: Int): Int {
        var value: Int = defValue
        try {
            value = RemoteConfig.getInstance().getInt(key, defValue)
        } catch (e: Exception) {
        }
        return value
    }

    private fun containsItem(str: String?, item: String?): Boolean {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(item)) return false
        // Both sides are wrapped in commas, stripped of spaces and compared ignoring case, so
        // whole entries match rather than fragments. For example, "a, B" with item "b" becomes
        // ",a,B,", which contains ",b,".
        return ("," + str + ",").replace(" ", "").contains((",$item,").replace(" ", ""), true)
    }
}
