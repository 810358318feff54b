/*
 * Router action that reads the preference allowing playback without Wi-Fi, optionally sets it, and
 * returns the stored flag after any update.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.music.app.base.utils.MusicPreferences

class WifiPlayRouteHandler : Action<Any> {

    override fun act(request: RouteRequest2?): Any? {
        return handleWifiSetting(request)
    }

    fun handleWifiSetting(request: RouteRequest2?): Boolean {
        // A missing request or context returns false without reading the preference.
        if (request?.context == null) {
            return false
        }
        // The key is checked first because getBoolean defaults to false, which would otherwise
        // turn the setting off whenever the key is absent.
        if (request.extras.containsKey("play_wifi_key")) {
            val enable = request.extras.getBoolean("play_wifi_key")
            if (enable) {
                MusicPreferences.getInstance().enableMultiTypePlayWithoutWifi()
            } else {
                MusicPreferences.getInstance().disableMultiTypePlayWithoutWifi()
            }
        }
        return MusicPreferences.getInstance().isMultiTypePlayWithoutWifi
    }
}
